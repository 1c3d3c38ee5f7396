/*
 * A subclass of ARActivity that adds only a TAG constant and inherits all behaviour unchanged.
 */
package com.syrato.museumibeacon;

public class AdActivity extends ARActivity {
    private static final String TAG = "AdActivity";
}
