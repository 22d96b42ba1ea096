package com.pellera.lmtmanager.ui.gateway;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.databinding.ActivityGatewayBinding;

/**
 * 网关设置: the title bar over GatewayFragment, which the layout declares and which does the work.
 */
public class GatewayActivity extends AppCompatActivity {
    private ActivityGatewayBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGatewayBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        //实现标题和返回
        binding.included.title.setText(R.string.title_activity_gateway);
        binding.included.back.setOnClickListener(v -> finish());
    }
}
