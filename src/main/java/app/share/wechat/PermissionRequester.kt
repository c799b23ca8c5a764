/*
 * Serializes runtime permission requests through a FIFO queue, so only the head node is ever in
 * flight. Each request becomes a node. processQueue runs a node's action at once when all its
 * permissions are already granted; otherwise it marks the node requesting and asks the host
 * fragment or activity. The host must forward its results to onRequestPermissionsResult. That
 * method finishes the head node by running its action or reporting denials, removes it, and moves
 * on to the next node.
 */
package app.share.wechat

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.core.common.log.Logger
import java.util.LinkedList

class PermissionRequester private constructor(private val host: PermissionHost) {

    /**
     * The head is the node being processed, and every node behind it stays waiting.
     */
    private val pendingNodes = LinkedList<PermissionNode>()

    fun request(permissions: Array<String>, action: PermissionAction?) {
        request(permissions, action, null)
    }

    fun request(permissions: Array<String>, action: PermissionAction?, callback: DeniedCallback?) {
        enqueue(PermissionNode(permissions, action, callback))
    }

    fun enqueue(node: PermissionNode) {
        // A null or empty permission array is dropped with a warning, but the queue is still
        // pumped.
        if (node.permissions.isNullOrEmpty()) {
            Logger.warn("invoke requestPermission without any permission String provided or node itself is null")
        } else {
            pendingNodes.add(node)
        }
        processQueue()
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results carrying any other request code are ignored.
        if (requestCode != REQUEST_CODE) return

        val deniedPermissions = filterDenied(permissions, grantResults)

        val requestingNode = pendingNodes.peek()
        // A result that arrives with no node in flight leaves the queue untouched.
        if (requestingNode == null || requestingNode.state != PermissionNode.STATE_REQUESTING) return

        // An empty result array counts as failure, so the denied callback receives an empty list.
        if (permissions.isNotEmpty() && deniedPermissions.isEmpty()) { //权限份数大于0 并且 申请是否成功 全都是成功的
            requestingNode.action?.run()
        } else {
            requestingNode.callback?.onDenied(deniedPermissions)
        }
        pendingNodes.removeFirst()
        processQueue()
    }

    private fun processQueue() {
        if (pendingNodes.isEmpty()) return

        val firstNode = pendingNodes.peek() ?: return
        // When the head is already requesting, a dialog is pending, so nothing new starts until
        // its result arrives.
        if (firstNode.state != PermissionNode.STATE_WAITING) {
            Logger.warn("handleNextRequestIfNeeded: first permission node in the line is not waiting")
            return
        }

        val nextAvailableNode = pendingNodes.peekFirst()
        if (nextAvailableNode != null) {
            // Already-granted nodes complete synchronously, and the recursion drains the queue
            // until a node needs the system dialog.
            if (hasAllPermissions(nextAvailableNode.permissions)) {
                nextAvailableNode.action?.run()
                pendingNodes.removeFirst()
                processQueue() //继续执行下个节点
            } else {
                nextAvailableNode.state = PermissionNode.STATE_REQUESTING
                host.requestFromHost(nextAvailableNode.permissions!!, REQUEST_CODE)
            }
        }
    }

    /**
     * Each grant result is paired with the permission at the same index. For example, results
     * [GRANTED, DENIED] for [A, B] give [B].
     */
    private fun filterDenied(permissions: Array<String>, grantResults: IntArray): Array<String> {
        if (permissions.isNotEmpty()) {
            val rejectedArrays = arrayListOf<String>()
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    rejectedArrays.add(permissions[i])
                }
            }
            if (rejectedArrays.isNotEmpty()) {
                return rejectedArrays.toTypedArray()
            }
        }
        return emptyArray<String>()
    }

    private fun hasAllPermissions(permissions: Array<String>?): Boolean {
        var hasAllPermissions = true
        // A null or empty permission list counts as fully granted.
        if (!permissions.isNullOrEmpty()) {
            for (permission in permissions) {
                hasAllPermissions = hasAllPermissions && (host.checkPermission(permission) ==
                        PackageManager.PERMISSION_GRANTED)
            }
        }
        return hasAllPermissions
    }

    companion object {
        /**
         * Only results with this code are consumed by onRequestPermissionsResult.
         */
        private const val REQUEST_CODE = 255

        fun create(fragment: Fragment): PermissionRequester {
            return PermissionRequester(PermissionHost(null, fragment))
        }
    }

    class PermissionNode(val permissions: Array<String>?, val action: PermissionAction?,
                         val callback: DeniedCallback?) {
        /**
         * Changes to requesting once, when the node reaches the head and a dialog is needed.
         */
        var state = STATE_WAITING //是否正在请求权限

        companion object {
            const val STATE_WAITING = 1
            const val STATE_REQUESTING = 2
        }
    }

    class PermissionHost(private val activity: Activity?,
                         private val fragment: Fragment?) {

        fun requestFromHost(permissions: Array<String>, requestCode: Int) {
            if (null != activity) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode)
            }

            if (null != fragment) {
                fragment.requestPermissions(permissions, requestCode)
            }
        }

        fun checkPermission(permission: String): Int {
            // Without an attached context, the permission is treated as granted, so the node's
            // action runs without asking.
            val context = activity ?: fragment?.context
            return context?.let {
                ContextCompat.checkSelfPermission(it, permission)
            } ?: PackageManager.PERMISSION_GRANTED
        }

    }

    interface PermissionAction : Runnable

    /**
     * run is a no-op, so implementers only need to provide onDenied.
     */
    interface DeniedCallback : Runnable {
        fun onDenied(permissions: Array<String>)

        override fun run() {}
    }
}
