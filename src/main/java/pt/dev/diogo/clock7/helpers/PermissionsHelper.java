package pt.dev.diogo.clock7.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionsHelper {

    /**
     * Verifica se tem permissões de leitura de armazenamento externo. Só é verificado para a API 23
     * ou mais recente; para versões antigas devolve false
     */
    public static boolean checkPermissionForReadExternalStorage(Context context) {
        // Context.checkSelfPermission exists only from API 23, so this guard is needed.
        if (checkBuildVersionNeedsPermissions()) {
            int result = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

    /**
     * Runtime permissions start at API 23 (M).
     */
    public static boolean checkBuildVersionNeedsPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
