// Stand-in for the Facebook SDK's login screen: the account's id and name are typed in, and
// "Log in" returns them as the result (RESULT_OK); Back cancels.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText id = new EditText(this);
        id.setHint("Account id");
        final EditText name = new EditText(this);
        name.setHint("Name");
        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent()
                        .putExtra("id", id.getText().toString())
                        .putExtra("name", name.getText().toString()));
                finish();
            }
        });
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(id);
        form.addView(name);
        form.addView(logIn);
        setContentView(form);
    }
}
