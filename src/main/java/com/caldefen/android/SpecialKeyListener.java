/*
 * Receives key codes from the keypad; SecureKeypadController sends 10 before each editor action.
 */
package com.caldefen.android;

public abstract interface SpecialKeyListener
{
    public abstract void onSpecialKeyClicked(int keyCode);
}
