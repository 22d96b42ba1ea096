/*
 * Holds a lifecycle-aware list of hosts for observers, exposed only as read-only LiveData; nothing
 * in this class ever sets it.
 */
package com.pellera.lmtmanager.ui.host;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pellera.common.model.LmtHost;

import java.util.List;

public class HostViewModel extends ViewModel {
    private final MutableLiveData<List<LmtHost>> hostList = new MutableLiveData<>();

    public LiveData<List<LmtHost>> getHostList() {
        return hostList;
    }
}
