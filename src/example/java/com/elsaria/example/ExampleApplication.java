package com.elsaria.example;

import android.app.Application;

/** The app that hosts the modules. */
public class ExampleApplication extends Application {
}
