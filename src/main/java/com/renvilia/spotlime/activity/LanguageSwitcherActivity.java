/*
 * Shows two buttons that switch the app to English or Italian. Each click saves the chosen locale
 * string through LanguageManager2, then reopens the home screen so the choice can take effect and
 * closes this screen.
 */
package com.renvilia.spotlime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.renvilia.R;
import com.renvilia.spotlime.manager.LanguageManager2;

public class LanguageSwitcherActivity extends AppCompatActivity {

    private static final String LOG_TAG = "LanguageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_switcher);

        // This must run after setContentView, because findViewById only finds views in the
        // inflated layout. The fields are declared further down.
        enButton = (Button) findViewById(R.id.bt_language_en);
        itButton = (Button) findViewById(R.id.bt_language_it);

        enButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage("en_EN");
            }
        });
        itButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage("it_IT");
            }
        });
    }

    private Button enButton = null;
    private Button itButton = null;

    private void changeLanguage(String language){
        LanguageManager2.setLanguage(language,this);
        launchActivity();
    }

    private void launchActivity(){
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP removes any activities above an existing HomeActivity in the task, so the user
        // lands on home rather than a stale screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing here keeps the back button from returning to the language picker.
        finish();
    }
}
