/*
 * Counts cameras through the camera2 CameraManager reached from the shared application context. It
 * is the first concrete level of the loader chain and the one DrawableLoader.create returns below
 * API 22.
 */
package drawable.loader;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import app.context.AppContextHolder;
import app.log.Log2;

@TargetApi(21)
public class Api21DrawableLoader extends Api19DrawableLoader {

    /**
     * Returns the number of cameras reported by the camera service, or 0 if it is unavailable.
     */
    @Override
    public int getCameraCount() {
        // Returns 0 when the shared context is unset, the camera service is missing, the id list
        // is null or access throws, so callers cannot tell these cases from a device with no
        // cameras.
        Context context = AppContextHolder.context;
        if (context != null) {
            CameraManager cameraManager;
            // "camera" is the Context.CAMERA_SERVICE name.
            if ((cameraManager = (CameraManager) context.getSystemService("camera")) != null) {
                try {
                    String[] cameras = cameraManager.getCameraIdList();
                    if (cameras == null)
                        return 0;
                    return cameras.length;
                } catch (CameraAccessException e) {
                    Log2.printTrace(e);
                    return 0;
                }
            }
            return 0;
        }
        return 0;
    }
}
