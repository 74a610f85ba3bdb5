package com.dorvivia.forextracker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Hosts the three create forms. A form closes this screen after a save, back to the home.
 */
public class CreateAssignment extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_assignment);

        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Create Assignment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TabsAdapter.setUp(getSupportFragmentManager(), findViewById(R.id.viewpager), findViewById(R.id.tabs),
                new Fragment[]{BuyForex.newInstance(), SellForex.newInstance(), TravelCard.newInstance()},
                new String[]{"Buy Forex", "Sell Forex", "Travel Card"});
    }
}
