/*
 * Application subclass that, at startup, activates the imported SDK with the application context
 * and an ID string, then installs multidex support.
 */
package blood.donor;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.mobiprobe.Mobiprobe;

public class MyApplication extends MultiDexApplication {

  @Override
  public void onCreate() {

    super.onCreate();


      Mobiprobe.activate(getApplicationContext(), "YOUR_MOBIPROBE_APP_ID");
      MultiDex.install(this);
  }

}
