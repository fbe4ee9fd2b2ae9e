/*
 * Checks two utilities under Robolectric, with no device. RSAUtility.encrypt must give Base64 text
 * that the matching private key turns back into the plain text, and it must give null for the
 * other key string. InterceptTouchEventFrameLayout must let a touch reach its child until
 * setTouchStatus(true), then keep touches until setTouchStatus(false).
 */
package com.alrorel.englishdeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.alrorel.englishdeep.paymentutils.RSAUtility;
import com.alrorel.englishdeep.utility.InterceptTouchEventFrameLayout;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void rsaEncryptGivesTextTheMatchingPrivateKeyDecrypts() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // The public key goes in as Base64 of its X.509 encoding, which is what getEncoded gives
        // for an RSA public key.
        String encrypted = RSAUtility.encrypt("amount=499.0&currency=INR",
                Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT));
        // The test passes only if encrypt pads with PKCS#1 v1.5 and uses Base64.DEFAULT, matching
        // this cipher and the decode below.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("amount=499.0&currency=INR",
                new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), StandardCharsets.UTF_8));
        assertNull("no key, no text", RSAUtility.encrypt("amount=499.0", "bm90IGEga2V5"));
    }

    @Test
    public void theFrameLayoutTakesTouchesFromItsChildrenOnlyWhenTouchStatusIsSet() {
        InterceptTouchEventFrameLayout layout = new InterceptTouchEventFrameLayout(RuntimeEnvironment.getApplication(), null);
        final int[] childTouches = {0};
        View child = new View(RuntimeEnvironment.getApplication());
        child.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                childTouches[0]++;
            return true;
        });
        layout.addView(child);
        // Both the layout and the child must cover (50, 50). Otherwise dispatch finds no child
        // under the touch, and the count stays 0 even before the status is set.
        layout.layout(0, 0, 100, 100);
        child.layout(0, 0, 100, 100);

        // With the status unset, the ACTION_DOWN reaches the child's listener, so the count goes
        // from 0 to 1.
        layout.dispatchTouchEvent(down());
        assertEquals(1, childTouches[0]);
        layout.setTouchStatus(true);
        assertTrue(layout.onInterceptTouchEvent(down()));
        // Interception now holds, so the event stops at the layout and the count stays 1.
        layout.dispatchTouchEvent(down());
        assertEquals("the layout kept it", 1, childTouches[0]);
        layout.setTouchStatus(false);
        assertFalse(layout.onInterceptTouchEvent(down()));
    }

    /**
     * Each call builds a new ACTION_DOWN at (50, 50), with the down time equal to the event time
     * and no meta state.
     */
    private static MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0);
    }
}
