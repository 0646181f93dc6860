/*
 * Shows the arch-test layout and answers a button tap with a short toast.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.obmetra.clock.digital.alarm.clock.stop.watch.R;

public class ArchTest extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arch_test);



    }

    /**
     * Has the public void (View) shape that an android:onClick layout attribute needs, and shows a
     * short "button clicked" toast.
     */
    public void onbtnclick(View view) {
    Toast.makeText(this,"button clicked",Toast.LENGTH_SHORT).show();
    }




}
