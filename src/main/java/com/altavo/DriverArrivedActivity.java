package com.altavo;

import androidx.appcompat.app.AppCompatActivity;

/** Screen of a dispatched ride whose pick-up was reached; while in front, the driver stays online. */
public class DriverArrivedActivity extends AppCompatActivity {
}
