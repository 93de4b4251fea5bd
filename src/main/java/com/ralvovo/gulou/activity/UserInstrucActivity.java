/*
 * Shows a static instructions screen by inflating one layout, with no other logic.
 */
package com.ralvovo.gulou.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ralvovo.gulou.R;

public class UserInstrucActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_instruc);
    }
}
