/*
 * Search keyboard key codes whose values equal the ASCII codes of the characters they name, with 0
 * as a no-key value and 0x08 for backspace.
 */
package net.brasatia.touchone.touchonemessaging.SearchKeyboard;

/**
 * Key codes used by the search keyboard.
 */
public interface IKeyCode
{
    int KEYCODE_NULL = 0;
    int KEYCODE_SPACE = 0x20;

    int KEYCODE_0 = 0x30 ;
    int KEYCODE_1 = 0x31;
    int KEYCODE_2 = 0x32;
    int KEYCODE_3 = 0x33;
    int KEYCODE_4 = 0x34;
    int KEYCODE_5 = 0x35;
    int KEYCODE_6 = 0x36;
    int KEYCODE_7 = 0x37;
    int KEYCODE_8 = 0x38;
    int KEYCODE_9 = 0x39;

    /**
     * Only eight letters have codes here.
     */
    int KEYCODE_a = 0x61;
    int KEYCODE_d = 0x64;
    int KEYCODE_i = 0x69;
    int KEYCODE_j = 0x6a;
    int KEYCODE_m = 0x6d;
    int KEYCODE_r = 0x72;
    int KEYCODE_t = 0x74;
    int KEYCODE_w = 0x77;


    int KEYCODE_BACKSPACE = 0x08;
}
