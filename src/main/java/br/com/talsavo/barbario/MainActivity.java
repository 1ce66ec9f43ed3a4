/*
 * Empty activity; the tests expect each notification's tap intent to target it.
 */
package br.com.talsavo.barbario;

import android.app.Activity;

public class MainActivity extends Activity {
}
