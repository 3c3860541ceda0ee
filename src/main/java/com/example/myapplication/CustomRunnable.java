/*
 * Callback type that takes any number of untyped arguments; it is package-private, so only code in
 * this package can use it.
 */
package com.example.myapplication;

interface CustomRunnable {
    void run(Object ...args);
}
