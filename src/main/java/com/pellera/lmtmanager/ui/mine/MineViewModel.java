/*
 * Empty ViewModel that MineFragment obtains scoped to itself; it holds no state.
 */
package com.pellera.lmtmanager.ui.mine;

import androidx.lifecycle.ViewModel;

public class MineViewModel extends ViewModel {
}
