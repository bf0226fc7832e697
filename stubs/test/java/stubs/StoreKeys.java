package stubs;

import android.content.Intent;

import com.onestore.iap.api.f;
import com.onestore.iap.api.g;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The stores' side of the test key pair: its public key is google_pay_key and
 * one_store_public_key. It signs store purchases, and pays on the ONE store stand-in's purchase
 * screen.
 */
public class StoreKeys {
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALeZKFuL9AdrZeosJrXISzdoYPLRbJ/Vw4PgBSR2ue/8bCTH06X0AgEkXk3r8sLHsmbFhHEaSWbqyW2RUf9M5AlDJzdWFUTUotb1D8N3Xe7zG2IKYuDTwCAD3lwci2hpvpSwuFP5cLTCIcvbC9q7LObK7bAsOQbifxVMpPgD9m0TAgMBAAECgYArb7fFmOHeE4GkGlf6L+3jqPUu3W82jWtZOtncm5438d9gAErJe2YyAPmys7zWakqB1/8ShyaQi8GmA3iDzxwv0i4XZuSI3nPfjWOV7FGBnadYC2xClzjN9GBVDgjMdStqQgch3QcQTxqRx3Jpvr+5EIWaTTrroavnVkEuqvKxoQJBAN6ORZ07pj5MZWxWfxYxSEITI7xVTBSRQMin+Y26J4G8ubnnOdf77qiSaGyHG1KDcC2IRTXyH/4p7F8wuKokQqMCQQDTMDCpWPRpHmwZAmNnrC6BurrqcDdjA2VpXzWG4MxwiYR9X5eTvsDQSYRBQl7/5KhbmynUZKPhnbVMvvGQ+kLRAkBrsYrMMA4c/Vji2OQ8d/KQTrSvMNNU7Ijd0DK5O0hcxldVNyfNdRKird4sDiDRh9rjnZpoJVcH5X+E/I2Pf2ZjAkEAroUuUWPvZkb7sZclqnDBZfd3q3DcdHhD/9XsF/ABQiaCVFEAo9mI4Rc/seY1N2YwMrOA18HrI/D999P7MIF/YQJBAJmzCJKhyDUnrY7yk735YTTsrfCGRtU3idZ/VISGMoYxM3miOxcejARITh9+4WgLC5bc/nuuZ2u9be8kek7sY10=";

    public static String sign(String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /**
     * The player pays on the ONE store purchase screen: the store owns the signed purchase, and
     * the screen's result data goes back to the game.
     */
    public static Intent payOneStore() throws Exception {
        String id = UUID.randomUUID().toString();
        String json = new JSONObject().put("orderId", "ONE-" + id).put("packageName", "com.u8.sdk")
                .put("productId", f.buyingProductId).put("developerPayload", f.buyingPayload)
                .put("purchaseId", id).toString();
        f.owned.add(new g(json, sign(json)));
        return new Intent().putExtra("purchaseData", json);
    }
}
