// Stand-in for the permission helper's pending request: go on asking, or give up.
package permission.request;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
