/*
 * Makes one synchronous SOAP 1.1 call that sends AppsData.packageName as the "packagename"
 * parameter. Each property of the reply object becomes one string of the returned array. Any
 * failure along the way yields null.
 */
package unnamed;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/** Fetches the app suggestions ("package,name" each) from the same SOAP service as the song and theme lists. */
public class AppsFetcher {
    private static final String NAMESPACE = "ns_songlist";
    private static final String METHOD_NAME = "get_videoapps_appslist";

    /** Returns null when the service cannot be reached or answers nothing. */
    public String[] fetchApps() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        PropertyInfo pi = new PropertyInfo();
        pi.setName("packagename");
        pi.setValue(AppsData.packageName);
        pi.setType(String.class);
        request.addProperty(pi);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // The dotNet flag makes ksoap2 encode the request the way .NET SOAP services expect.
        envelope.dotNet = true;
        try {
            HttpTransportSE transport = new HttpTransportSE(HexStringCipher
                    .decrypt("3EE2C3BD3662B6296C85F6C52B384458CA6BD7E2EC722E81E9AB08BF1CB304142C91CA9E4772BD5DAC88FAF0B9A068AF48AD1A0CC085A14B01CACCA8A6574A00"));
            // The SOAP action is the namespace and method name joined by "/".
            transport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
            SoapObject result = (SoapObject) envelope.getResponse();
            if (result == null) {
                return null;
            }
            // A reply with no properties gives an empty array, not null.
            String[] apps = new String[result.getPropertyCount()];
            for (int i = 0; i < apps.length; i++) {
                apps[i] = result.getProperty(i).toString();
            }
            return apps;
        } catch (Exception e) {
            return null;
        }
    }
}
