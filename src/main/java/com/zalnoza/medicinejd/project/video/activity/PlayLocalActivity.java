package com.zalnoza.medicinejd.project.video.activity;

import android.support.v7.app.AppCompatActivity;

public class PlayLocalActivity extends AppCompatActivity {
}
