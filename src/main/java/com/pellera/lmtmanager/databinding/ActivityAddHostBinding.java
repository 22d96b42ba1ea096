/*
 * Wraps an inflated add-host screen layout and gives typed access to 28 views plus a nested
 * binding for an included title layout. It holds the same views as the add-gateway binding, plus
 * three extra TextViews under ble1_mac, ble2_mac and ble3_mac. Inflation goes through
 * R.layout.activity_add_host, and the resulting root is handed to bind. bind resolves every child
 * by id in one fixed pass and either returns a complete binding or throws, naming the first id it
 * could not find. After construction the object only carries view references.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellera.lmtmanager.R;

/**
 * Instances exist only through bind because the constructor is private. All fields are final, so a
 * binding's references stay the same for its whole life.
 */
public final class ActivityAddHostBinding implements ViewBinding {

    /**
     * Kept private and returned by getRoot. It is the view passed to bind, seen as a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;
    /**
     * Each public view field is final and non-null, filled once by the constructor from the view
     * bind found under the id spelled from the field name in snake case; for example, hostName
     * comes from R.id.host_name.
     */
    @NonNull
    public final EditText a1;
    /**
     * The three BLE MAC fields exist only in this binding, not in the add-gateway one. Each must
     * be a TextView or subclass, or bind fails with a cast error at its lookup.
     */
    @NonNull
    public final TextView ble1Mac;
    @NonNull
    public final TextView ble2Mac;
    @NonNull
    public final TextView ble3Mac;
    @NonNull
    public final TextView bleVer;
    @NonNull
    public final EditText brssi;
    @NonNull
    public final Button btAdd;
    @NonNull
    public final Button btCancel;
    @NonNull
    public final EditText hostName;
    @NonNull
    public final TextView hostSn;
    @NonNull
    public final TextView hostType;
    @NonNull
    public final TextView hostVer;
    /**
     * Holds a LayoutTitleBinding built from the included title view, not the raw view itself. The
     * title's inner views are reached through that object.
     */
    @NonNull
    public final LayoutTitleBinding include;
    @NonNull
    public final LinearLayout llAn;
    @NonNull
    public final LinearLayout llB;
    @NonNull
    public final LinearLayout llTips;
    @NonNull
    public final LinearLayout llXy;
    @NonNull
    public final EditText n;
    @NonNull
    public final TextView pcbVer;
    /**
     * Typed as SeekBar, so the layout must place a SeekBar or subclass under R.id.sb_a.
     */
    @NonNull
    public final SeekBar sbA;
    @NonNull
    public final TextView tips;
    @NonNull
    public final TextView tvA1;
    @NonNull
    public final TextView wifiIp;
    @NonNull
    public final TextView wifiMac;
    @NonNull
    public final TextView wifiName;
    @NonNull
    public final TextView wifiPwd;
    @NonNull
    public final EditText x;
    @NonNull
    public final EditText y;

    /**
     * The constructor takes 29 positional arguments in field order. Long runs of the same type
     * (four TextViews in a row after a1) mean a swapped argument compiles silently, so the bind
     * call and this signature must change together.
     */
    private ActivityAddHostBinding(@NonNull LinearLayout rootView, @NonNull EditText a1,
                                   @NonNull TextView ble1Mac, @NonNull TextView ble2Mac,
                                   @NonNull TextView ble3Mac, @NonNull TextView bleVer,
                                   @NonNull EditText brssi, @NonNull Button btAdd,
                                   @NonNull Button btCancel, @NonNull EditText hostName,
                                   @NonNull TextView hostSn, @NonNull TextView hostType,
                                   @NonNull TextView hostVer, @NonNull LayoutTitleBinding include,
                                   @NonNull LinearLayout llAn, @NonNull LinearLayout llB,
                                   @NonNull LinearLayout llTips, @NonNull LinearLayout llXy,
                                   @NonNull EditText n, @NonNull TextView pcbVer,
                                   @NonNull SeekBar sbA, @NonNull TextView tips,
                                   @NonNull TextView tvA1, @NonNull TextView wifiIp,
                                   @NonNull TextView wifiMac, @NonNull TextView wifiName,
                                   @NonNull TextView wifiPwd, @NonNull EditText x,
                                   @NonNull EditText y) {
        // Plain stores with no validation. Non-null holds only because bind checks every lookup
        // before calling here.
        this.rootView = rootView;
        this.a1 = a1;
        this.ble1Mac = ble1Mac;
        this.ble2Mac = ble2Mac;
        this.ble3Mac = ble3Mac;
        this.bleVer = bleVer;
        this.brssi = brssi;
        this.btAdd = btAdd;
        this.btCancel = btCancel;
        this.hostName = hostName;
        this.hostSn = hostSn;
        this.hostType = hostType;
        this.hostVer = hostVer;
        this.include = include;
        this.llAn = llAn;
        this.llB = llB;
        this.llTips = llTips;
        this.llXy = llXy;
        this.n = n;
        this.pcbVer = pcbVer;
        this.sbA = sbA;
        this.tips = tips;
        this.tvA1 = tvA1;
        this.wifiIp = wifiIp;
        this.wifiMac = wifiMac;
        this.wifiName = wifiName;
        this.wifiPwd = wifiPwd;
        this.x = x;
        this.y = y;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAddHostBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent gives LayoutInflater nothing to derive layout params from, so attributes
        // like layout_width on the root element are not applied, and the root is returned
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAddHostBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the returned View is the layout's own root. Passing
        // true would return the parent instead and make the bind below look in the wrong place.
        View root = inflater.inflate(R.layout.activity_add_host, parent, false);
        // attachToParent true with a null parent throws NullPointerException in addView. The root
        // is attached before bind runs, so if bind then throws, the partly usable tree is still
        // inside the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // A layout can inflate successfully and still be rejected here when one of the 28 ids is
        // missing.
        return bind(root);
    }

    @NonNull
    public static ActivityAddHostBinding bind(@NonNull View rootView) {
        // Always holds the id of the lookup in progress. It is set before each findChildViewById
        // call, so after a failed check it identifies the absent view.
        int id;
        // The label is never targeted by a break. Control leaves the block either through the
        // return deep inside or by falling through to the throw after a null check fails.
        missingId:
        {
            // Lookups run in alphabetical order of the resource names. Because the digit 1 sorts
            // before the underscore, ble1_mac, ble2_mac and ble3_mac are checked before ble_ver.
            // So if ble2_mac and ble_ver are both missing, the message names ble2_mac.
            id = R.id.a1;
            // Throws ClassCastException rather than NullPointerException if the layout assigns
            // this id to a different widget type. This applies to every lookup below.
            EditText a1 = ViewBindings.findChildViewById(rootView, id);
            if (a1 != null) {
                // ViewBindings.findChildViewById returns null, not an exception, when no matching
                // view exists. That null is what the nested check below turns into the
                // missing-view error.
                id = R.id.ble1_mac;
                TextView ble1Mac = ViewBindings.findChildViewById(rootView, id);
                if (ble1Mac != null) {
                    id = R.id.ble2_mac;
                    TextView ble2Mac = ViewBindings.findChildViewById(rootView, id);
                    if (ble2Mac != null) {
                        id = R.id.ble3_mac;
                        TextView ble3Mac = ViewBindings.findChildViewById(rootView, id);
                        if (ble3Mac != null) {
                            id = R.id.ble_ver;
                            TextView bleVer = ViewBindings.findChildViewById(rootView, id);
                            if (bleVer != null) {
                                id = R.id.brssi;
                                EditText brssi = ViewBindings.findChildViewById(rootView, id);
                                if (brssi != null) {
                                    id = R.id.bt_add;
                                    Button btAdd = ViewBindings.findChildViewById(rootView, id);
                                    if (btAdd != null) {
                                        id = R.id.bt_cancel;
                                        Button btCancel = ViewBindings.findChildViewById(rootView, id);
                                        if (btCancel != null) {
                                            id = R.id.host_name;
                                            EditText hostName = ViewBindings.findChildViewById(rootView, id);
                                            if (hostName != null) {
                                                id = R.id.host_sn;
                                                TextView hostSn = ViewBindings.findChildViewById(rootView, id);
                                                if (hostSn != null) {
                                                    id = R.id.host_type;
                                                    TextView hostType = ViewBindings.findChildViewById(rootView, id);
                                                    if (hostType != null) {
                                                        id = R.id.host_ver;
                                                        TextView hostVer = ViewBindings.findChildViewById(rootView, id);
                                                        if (hostVer != null) {
                                                            // The include target is fetched as a generic View
                                                            // and handed to LayoutTitleBinding.bind. That call
                                                            // runs before ll_an and the later ids, so any
                                                            // exception it raises takes precedence over a
                                                            // missing later view.
                                                            id = R.id.include;
                                                            View include = ViewBindings.findChildViewById(rootView, id);
                                                            if (include != null) {
                                                                LayoutTitleBinding binding_include = LayoutTitleBinding.bind(include);

                                                                id = R.id.ll_an;
                                                                LinearLayout llAn = ViewBindings.findChildViewById(rootView, id);
                                                                if (llAn != null) {
                                                                    id = R.id.ll_b;
                                                                    LinearLayout llB = ViewBindings.findChildViewById(rootView, id);
                                                                    if (llB != null) {
                                                                        id = R.id.ll_tips;
                                                                        LinearLayout llTips = ViewBindings.findChildViewById(rootView, id);
                                                                        if (llTips != null) {
                                                                            id = R.id.ll_xy;
                                                                            LinearLayout llXy = ViewBindings.findChildViewById(rootView, id);
                                                                            if (llXy != null) {
                                                                                id = R.id.n;
                                                                                EditText n = ViewBindings.findChildViewById(rootView, id);
                                                                                if (n != null) {
                                                                                    id = R.id.pcb_ver;
                                                                                    TextView pcbVer = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (pcbVer != null) {
                                                                                        id = R.id.sb_a;
                                                                                        // Every lookup from here down runs only if all
                                                                                        // earlier ones succeeded, so a layout missing
                                                                                        // several views reports just the alphabetically
                                                                                        // first one.
                                                                                        SeekBar sbA = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (sbA != null) {
                                                                                            id = R.id.tips;
                                                                                            TextView tips = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (tips != null) {
                                                                                                id = R.id.tv_a1;
                                                                                                TextView tvA1 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (tvA1 != null) {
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
                                                                                                                    id = R.id.x;
                                                                                                                    EditText x = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (x != null) {
                                                                                                                        id = R.id.y;
                                                                                                                        EditText y = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (y != null) {
                                                                                                                            // The root cast happens after all child lookups. A
                                                                                                                            // root of another type fails here with
                                                                                                                            // ClassCastException even when every child is
                                                                                                                            // present.
                                                                                                                            return new ActivityAddHostBinding((LinearLayout) rootView,
                                                                                                                                    a1, ble1Mac, ble2Mac, ble3Mac, bleVer,
                                                                                                                                    brssi, btAdd, btCancel, hostName,
                                                                                                                                    hostSn, hostType, hostVer, binding_include,
                                                                                                                                    llAn, llB, llTips, llXy, n,
                                                                                                                                    pcbVer, sbA, tips, tvA1, wifiIp,
                                                                                                                                    wifiMac, wifiName, wifiPwd, x, y);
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
        // Reached only through a failed null check. getResourceName converts the numeric id into a
        // name of the form package:id/entry, for instance ending in id/ble2_mac, which makes the
        // message readable instead of showing an int.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
