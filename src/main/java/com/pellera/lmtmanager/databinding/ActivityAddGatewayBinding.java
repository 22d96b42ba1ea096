/*
 * Wraps an inflated add-gateway screen layout and gives typed access to 25 views inside it, plus a
 * nested binding for an included title layout. The inflate methods build the view tree from
 * R.layout.activity_add_gateway and pass its root to bind. bind then looks up every required child
 * by id and either returns a fully populated binding or throws. Callers that already have a view
 * tree can call bind directly and skip inflation. Once it is built, the binding only holds
 * references and keeps no other state.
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
 * The constructor is private, so an instance can only come from bind. The only fields are final
 * references, so a binding never changes after it is built.
 */
public final class ActivityAddGatewayBinding implements ViewBinding {

    /**
     * This is the same object that was passed to bind, downcast to LinearLayout. It is kept
     * private and exposed only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;
    /**
     * Each public view field is set exactly once, by the constructor, to the view bind found under
     * the matching id; for example, btAdd holds the view with R.id.bt_add. None of them can be
     * null, because bind throws before construction if any view is missing.
     */
    @NonNull
    public final EditText a1;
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
     * Unlike the other fields, this holds a LayoutTitleBinding wrapper rather than a raw view, so
     * the title layout's own views are reached through this object's fields.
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
     * Declared as a SeekBar, so the view under R.id.sb_a must be a SeekBar or a subclass for bind
     * to succeed.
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
     * Parameters are positional and follow the field order. Many neighbours share a type (runs of
     * TextView and EditText), so swapping two arguments still compiles but wires a field to the
     * wrong view.
     */
    private ActivityAddGatewayBinding(@NonNull LinearLayout rootView, @NonNull EditText a1,
                                      @NonNull TextView bleVer, @NonNull EditText brssi,
                                      @NonNull Button btAdd, @NonNull Button btCancel,
                                      @NonNull EditText hostName, @NonNull TextView hostSn,
                                      @NonNull TextView hostType, @NonNull TextView hostVer,
                                      @NonNull LayoutTitleBinding include, @NonNull LinearLayout llAn,
                                      @NonNull LinearLayout llB, @NonNull LinearLayout llTips,
                                      @NonNull LinearLayout llXy, @NonNull EditText n,
                                      @NonNull TextView pcbVer, @NonNull SeekBar sbA,
                                      @NonNull TextView tips, @NonNull TextView tvA1,
                                      @NonNull TextView wifiIp, @NonNull TextView wifiMac,
                                      @NonNull TextView wifiName, @NonNull TextView wifiPwd,
                                      @NonNull EditText x, @NonNull EditText y) {
        // Nothing is checked here. The non-null guarantee comes entirely from bind's lookups
        // before this call.
        this.rootView = rootView;
        this.a1 = a1;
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
    public static ActivityAddGatewayBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent means LayoutInflater has no parent to build layout params from, so
        // the root's layout_* attributes are dropped and the root is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAddGatewayBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so inflate returns the layout's own root rather than
        // the parent. The parent, when given, is used only to produce suitable layout params.
        View root = inflater.inflate(R.layout.activity_add_gateway, parent, false);
        // With attachToParent true, parent must be non-null or addView throws
        // NullPointerException. Because the root is added before bind runs, a later failure in
        // bind leaves the inflated root already inside the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Inflation and lookup are separate steps, so a layout that inflates fine can still fail
        // here if an expected id is absent.
        return bind(root);
    }

    @NonNull
    public static ActivityAddGatewayBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up. It is set before each lookup, so when a lookup
        // returns null it names the view that was missing.
        int id;
        // The labelled block is never exited with break. A failed null check simply falls out of
        // the nested ifs to the throw after the block, and only full success returns early.
        missingId:
        {
            // Ids are checked in alphabetical order of their resource names, and the first one
            // missing stops the walk. For example, if both bt_add and wifi_ip are absent, bt_add
            // is looked up first and its name is the one reported.
            id = R.id.a1;
            // The assignment throws ClassCastException if the layout gives this id to a view of another
            // type. The same holds for every lookup below.
            EditText a1 = ViewBindings.findChildViewById(rootView, id);
            if (a1 != null) {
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
                                                id = R.id.include;
                                                // The included layout is fetched as a plain View
                                                // because only LayoutTitleBinding knows its
                                                // structure. Its bind call runs before ll_an is
                                                // looked up, so any exception it raises appears
                                                // before the remaining views are checked.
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
                                                                            // Lookups from here on still run only if every
                                                                            // earlier lookup succeeded, since each one sits
                                                                            // inside the previous null check.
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
                                                                                                                // The root is cast only after all 25 children have
                                                                                                                // been found. A root that is not a LinearLayout
                                                                                                                // therefore fails with ClassCastException here,
                                                                                                                // never earlier.
                                                                                                                return new ActivityAddGatewayBinding((LinearLayout) rootView,
                                                                                                                        a1, bleVer, brssi, btAdd, btCancel, hostName,
                                                                                                                        hostSn, hostType, hostVer, binding_include, llAn,
                                                                                                                        llB, llTips, llXy, n, pcbVer, sbA, tips,
                                                                                                                        tvA1, wifiIp, wifiMac, wifiName, wifiPwd,
                                                                                                                        x, y);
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
        // Reached only when one lookup returned null. getResourceName turns the int id into a
        // readable name of the form package:id/entry, for example ending in id/bt_add, so the
        // message names the absent view rather than a raw number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
