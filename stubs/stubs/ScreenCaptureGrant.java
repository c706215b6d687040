// Stand-in for the system's screen-capture grant: Robolectric has no media projection
// service, so this hands out the MediaProjection that a device gives once the user allows capture.
package stubs;

import android.content.Context;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;

public class ScreenCaptureGrant {

    public static MediaProjection grant(Context context) {
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("applyVirtualDisplayFlags")) {
                        return args[0];
                    }
                    // Every boolean call answers true and every int call 0 here, so the projection
                    // always looks valid, whereas on a device the system service answers.
                    if (method.getReturnType() == boolean.class) {
                        return true;
                    }
                    if (method.getReturnType() == int.class) {
                        return 0;
                    }
                    return null;
                });
        MediaProjection projection = ReflectionHelpers.callConstructor(MediaProjection.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(IMediaProjection.class, impl));
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        return projection;
    }
}
