// Stand-in for the permission helper's callback: the user accepted or cancelled the rationale.
package permission.request;

public interface PermissionCallback {
    void onAccept();

    void cancel();
}
