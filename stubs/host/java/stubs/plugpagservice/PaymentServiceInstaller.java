package stubs.plugpagservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

/**
 * Installs PaymentServiceStandIn on the Robolectric device as the Smart POS payment service app:
 * its package with the payment and permission services, each bound by its component name. Binding
 * answers at once on the caller's thread (as Android does on a thread other than the main one), and
 * unbinding doesn't report a disconnection (as on Android).
 */
public final class PaymentServiceInstaller {

    private PaymentServiceInstaller() {
    }

    public static PaymentServiceStandIn install(Application app) {
        String[] components = {PlugPag.SERVICE_CLASS_NAME, PlugPag.SERVICE_PERMISSION_CLASS_NAME};
        PackageInfo info = new PackageInfo();
        info.packageName = PlugPag.SERVICE_PACKAGE_NAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.services = new ServiceInfo[components.length];
        for (int i = 0; i < components.length; i++) {
            info.services[i] = new ServiceInfo();
            info.services[i].packageName = info.packageName;
            info.services[i].name = components[i];
            info.services[i].exported = true;
            info.services[i].applicationInfo = info.applicationInfo;
        }
        shadowOf(app.getPackageManager()).installPackage(info);

        PaymentServiceStandIn service = Robolectric.setupService(PaymentServiceStandIn.class);
        IBinder binder = service.onBind(null);
        ShadowApplication shadow = shadowOf(app);
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
        shadow.setUnbindServiceCallsOnServiceDisconnected(false);
        for (String name : components) {
            ComponentName component = new ComponentName(PlugPag.SERVICE_PACKAGE_NAME, name);
            shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
        }
        return service;
    }
}
