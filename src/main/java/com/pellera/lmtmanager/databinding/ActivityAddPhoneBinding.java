/*
 * Wraps the inflated add-phone screen layout and gives typed access to 16 views, one of which is a
 * nested binding for an included title layout. Two static inflate methods turn
 * R.layout.activity_add_phone into a view tree and pass its root to bind. bind finds each required
 * child by id in a single pass and either builds the binding or throws, naming the missing id. Its
 * view fields are text views, two buttons and a spinner.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellera.lmtmanager.R;

/**
 * The constructor is private, so bind is the only way to get an instance. The final fields make
 * the binding unchangeable once built.
 */
public final class ActivityAddPhoneBinding implements ViewBinding {

    /**
     * Returned by getRoot and otherwise unused here. It is the same view passed to bind.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public field is final and non-null, set once from the view bind found under the
     * matching snake-case id; for example, phoneSn comes from R.id.phone_sn.
     */
    @NonNull
    public final TextView appVer;
    @NonNull
    public final TextView bleMac;
    @NonNull
    public final Button btAdd;
    @NonNull
    public final Button btCancel;
    @NonNull
    public final TextView hostId;
    @NonNull
    public final TextView hostType;
    /**
     * Named included and bound from R.id.included, unlike the include id the add-gateway and
     * add-host bindings use. It holds a LayoutTitleBinding rather than the raw view.
     */
    @NonNull
    public final LayoutTitleBinding included;
    @NonNull
    public final TextView phoneSn;
    @NonNull
    public final TextView phoneType;
    /**
     * Typed as the AppCompat spinner, so the layout must supply that class or a subclass under
     * sp_desk.
     */
    @NonNull
    public final AppCompatSpinner spDesk;
    @NonNull
    public final TextView storeId;
    @NonNull
    public final TextView tips;
    @NonNull
    public final TextView wifiIp;
    @NonNull
    public final TextView wifiMac;
    @NonNull
    public final TextView wifiName;
    @NonNull
    public final TextView wifiPwd;

    /**
     * Parameters are positional in field order. Several neighbouring TextView parameters mean a
     * swapped argument compiles but points a field at the wrong view.
     */
    private ActivityAddPhoneBinding(@NonNull LinearLayout rootView, @NonNull TextView appVer,
                                    @NonNull TextView bleMac, @NonNull Button btAdd,
                                    @NonNull Button btCancel, @NonNull TextView hostId,
                                    @NonNull TextView hostType, @NonNull LayoutTitleBinding included,
                                    @NonNull TextView phoneSn, @NonNull TextView phoneType,
                                    @NonNull AppCompatSpinner spDesk, @NonNull TextView storeId,
                                    @NonNull TextView tips, @NonNull TextView wifiIp,
                                    @NonNull TextView wifiMac, @NonNull TextView wifiName,
                                    @NonNull TextView wifiPwd) {
        // No checks happen here. Non-null relies on bind having verified every lookup first.
        this.rootView = rootView;
        this.appVer = appVer;
        this.bleMac = bleMac;
        this.btAdd = btAdd;
        this.btCancel = btCancel;
        this.hostId = hostId;
        this.hostType = hostType;
        this.included = included;
        this.phoneSn = phoneSn;
        this.phoneType = phoneType;
        this.spDesk = spDesk;
        this.storeId = storeId;
        this.tips = tips;
        this.wifiIp = wifiIp;
        this.wifiMac = wifiMac;
        this.wifiName = wifiName;
        this.wifiPwd = wifiPwd;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAddPhoneBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, LayoutInflater cannot build layout params, so the root element's
        // layout_* attributes are ignored and the root stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAddPhoneBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the layout root rather than the parent.
        // The parent, if given, only supplies layout params.
        View root = inflater.inflate(R.layout.activity_add_phone, parent, false);
        // A true flag with a null parent throws NullPointerException. The root is added before
        // bind, so a bind failure still leaves it inside the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAddPhoneBinding bind(@NonNull View rootView) {
        // Set to each id just before its lookup, so a failed check leaves the missing view's id
        // here for the error message.
        int id;
        missingId:
        {
            // Ids are checked alphabetically and the first absent one ends the walk. If both
            // host_id and wifi_pwd are missing, host_id is the one reported.
            id = R.id.app_ver;
            TextView appVer = ViewBindings.findChildViewById(rootView, id);
            if (appVer != null) {
                id = R.id.ble_mac;
                TextView bleMac = ViewBindings.findChildViewById(rootView, id);
                if (bleMac != null) {
                    id = R.id.bt_add;
                    Button btAdd = ViewBindings.findChildViewById(rootView, id);
                    if (btAdd != null) {
                        id = R.id.bt_cancel;
                        Button btCancel = ViewBindings.findChildViewById(rootView, id);
                        if (btCancel != null) {
                            id = R.id.host_id;
                            TextView hostId = ViewBindings.findChildViewById(rootView, id);
                            if (hostId != null) {
                                id = R.id.host_type;
                                TextView hostType = ViewBindings.findChildViewById(rootView, id);
                                if (hostType != null) {
                                    id = R.id.included;
                                    // Fetched as a plain View and passed to
                                    // LayoutTitleBinding.bind before phone_sn is looked up, so any
                                    // exception from that call comes before checks on the
                                    // remaining views.
                                    View included = ViewBindings.findChildViewById(rootView, id);
                                    if (included != null) {
                                        LayoutTitleBinding layoutTitleBinding = LayoutTitleBinding.bind(included);

                                        id = R.id.phone_sn;
                                        TextView phoneSn = ViewBindings.findChildViewById(rootView, id);
                                        if (phoneSn != null) {
                                            id = R.id.phone_type;
                                            TextView phoneType = ViewBindings.findChildViewById(rootView, id);
                                            if (phoneType != null) {
                                                id = R.id.sp_desk;
                                                // The view at sp_desk must be an AppCompatSpinner or
                                                // a subclass, or this assignment throws
                                                // ClassCastException.
                                                AppCompatSpinner spDesk = ViewBindings.findChildViewById(rootView, id);
                                                if (spDesk != null) {
                                                    id = R.id.store_id;
                                                    TextView storeId = ViewBindings.findChildViewById(rootView, id);
                                                    if (storeId != null) {
                                                        id = R.id.tips;
                                                        TextView tips = ViewBindings.findChildViewById(rootView, id);
                                                        if (tips != null) {
                                                            id = R.id.wifi_ip;
                                                            TextView wifiIp = ViewBindings.findChildViewById(rootView, id);
                                                            if (wifiIp != null) {
                                                                id = R.id.wifi_mac;
                                                                TextView wifiMac = ViewBindings.findChildViewById(rootView, id);
                                                                if (wifiMac != null) {
                                                                    id = R.id.wifi_name;
                                                                    TextView wifiName = ViewBindings.findChildViewById(rootView, id);
                                                                    if (wifiName != null) {
                                                                        id = R.id.wifi_pwd;
                                                                        TextView wifiPwd = ViewBindings.findChildViewById(rootView, id);
                                                                        if (wifiPwd != null) {
                                                                            // The root is cast only after all 16 lookups
                                                                            // succeed. A root that is not a LinearLayout fails
                                                                            // here with ClassCastException.
                                                                            return new ActivityAddPhoneBinding((LinearLayout) rootView,
                                                                                    appVer, bleMac, btAdd, btCancel, hostId,
                                                                                    hostType, layoutTitleBinding, phoneSn, phoneType,
                                                                                    spDesk, storeId, tips, wifiIp, wifiMac,
                                                                                    wifiName, wifiPwd);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the int into a
        // package:id/entry name, for example ending in id/sp_desk, so the message names the absent
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
