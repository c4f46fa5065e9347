package com.altavo;

import androidx.appcompat.app.AppCompatActivity;

/** Screen of a ride offered by the dispatch server; while in front, the driver stays online. */
public class CabRequestedActivity extends AppCompatActivity {
}
