/*
 * Sets the title and agreement text from string resources, and wires the back button to close the
 * page. Because that button already has a listener, BaseActivity's onPostCreate leaves it as it
 * is.
 */
package com.eltarex.youle.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltarex.youle.R;
import com.eltarex.youle.base.BaseActivity;

/**
 * The user agreement under the title bar.
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.protocol_title));
        ((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.user_agreement));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
