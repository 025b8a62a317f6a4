/*
 * Supplies device and clock details. Static helpers give the current date, time, brand and model.
 * An instance bound to an app Context reads values from a bundled properties asset. Each value is
 * stored hex-encoded and encrypted, so it is converted to bytes and decrypted with CommonUtil
 * before being returned.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

public class DeviceInfo
{
    public Context context = null;
    
    public DeviceInfo(Context contextOfApp)
    {
        super();
        context = contextOfApp;
    }
    
    public static String getDate()
    {
        // A new formatter is made on each call. Formatting uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
    
    public static String getBrand()
    {
        return Build.BRAND;
    }
    
    public static String getModel()
    {
        return Build.MODEL;
    }
    
    public static String getTime()
    {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
    
    public String getProductProperty(String keyValue)
    {
        Properties properties = new Properties();
        String value = null;
        try
        {
            // The asset is opened and parsed on every call; nothing is cached.
            properties.load(context.getAssets().open("product.properties"));
            value = properties.getProperty(keyValue);
            value = CommonUtil.decryptAes(CommonUtil.hexToBytes(value));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("\u629b\u5f02\u5e38");
            new HashMap<>();
            e.printStackTrace();
        }
        // If loading the asset fails, the result is null. If conversion or decryption throws,
        // value still holds the raw string read from the file.
        return value;
    }
    
}
