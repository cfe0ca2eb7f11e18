/*
 * Robolectric tests for the telemetry client, its service-interface factory, ConnectionTracker's
 * bind and unbind, and ParcelableBinder's parcel writing. Work posted to the main looper waits
 * until the test calls idle(), so each test can check state before and after queued callbacks run.
 * One shared Binder and ComponentName serve as the bound service.
 */
package app

import android.accounts.Account
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import app.connection.ConnectionTracker
import app.ipc.BinderStub
import app.ipc.ParcelableBinder
import app.telemetry.BinderInterfaceProxy
import app.telemetry.TelemetryClient
import app.telemetry.TelemetryServiceClient
import client.ApiOptions
import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.internal.ClientSettings
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.common.internal.TelemetryLoggingOptions
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = ComponentName("com.example.telemetry", "com.example.telemetry.Service")
    private val binder = Binder()

    /**
     * Records the binder handed to onServiceConnected and clears it on disconnect, so a test can
     * check whether binding reached it.
     */
    private class BoundServiceConnection : ServiceConnection {
        var service: IBinder? = null
        override fun onServiceConnected(name: ComponentName, service: IBinder) { this.service = service }
        override fun onServiceDisconnected(name: ComponentName) { service = null }
    }

    /**
     * Registers a package with the shadow package manager; the flags, such as FLAG_STOPPED, let a
     * test mark the app as stopped.
     */
    private fun install(packageName: String, flags: Int) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; this.flags = flags }
        })
    }

    @Test
    fun enqueueRequestRunsTheCallOnTheDispatcherAndCompletesTheCallbacksTask() {
        val payload = TelemetryData(0, null)
        val task = TelemetryClient(app, TelemetryClient.apiDefinition, ApiOptions()).enqueueRequest(payload)
        // Not complete right after enqueueing: the call runs only once the main looper drains.
        assertFalse(task.isComplete)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(task.isComplete)
        // The task's result is the very payload object that was enqueued.
        assertSame(payload, task.result)
    }

    @Test
    fun createServiceInterfaceWrapsARemoteBinderAndReusesALocalOne() {
        val settings = ClientSettings(Account("user", "com.example"), emptySet(), emptyMap(), 0, null, app.packageName, app.packageName, null)
        val callbacks = object : ConnectionCallbacks {
            override fun onConnected(hint: Bundle?) {}
            override fun onConnectionSuspended(cause: Int) {}
        }
        val client = TelemetryServiceClient(app, Looper.getMainLooper(), settings, TelemetryLoggingOptions.builder().build(), callbacks) {}
        // Play services marks the binder @NonNull for Kotlin; a null one reaches the override from Java.
        assertNull(TelemetryServiceClient::class.java.getMethod("createServiceInterface", IBinder::class.java).invoke(client, null))
        // A plain Binder with no local interface is wrapped in a BinderInterfaceProxy that reports
        // the same binder back.
        val remote = client.createServiceInterface(binder) as BinderInterfaceProxy
        assertSame(binder, remote.asBinder())
        // A Binder that already carries an interface under the client's descriptor gets that
        // interface back instead of a new proxy.
        val local = Binder().apply { attachInterface(remote, client.serviceDescriptor) }
        assertSame(remote, client.createServiceInterface(local))
    }

    @Test
    fun bindServiceBindsARunningPackageAndRefusesAStoppedOne() {
        shadowOf(app).setComponentNameAndServiceForBindService(service, binder)
        install(service.packageName, 0)
        // Runs the bind once with no executor and once with one that runs tasks inline; both must
        // bind.
        for (executor in listOf(null, java.util.concurrent.Executor { it.run() })) {
            val connection = BoundServiceConnection()
            assertTrue(ConnectionTracker().bindService(app, "telemetry", Intent().setComponent(service), connection, executor))
            // The connection receives the binder only after the looper runs the shadow's queued
            // callback.
            shadowOf(Looper.getMainLooper()).idle()
            assertSame(binder, connection.service)
        }
        // Reinstalling with FLAG_STOPPED makes bindService return false and leaves the connection
        // unbound.
        install(service.packageName, ApplicationInfo.FLAG_STOPPED)
        val refused = BoundServiceConnection()
        assertFalse(ConnectionTracker().bindService(app, "telemetry", Intent().setComponent(service), refused, null))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(refused.service)
    }

    @Test
    fun unbindServiceUnbindsAndIgnoresAConnectionAlreadyGone() {
        val connection = BoundServiceConnection()
        ConnectionTracker().bindService(app, "telemetry", Intent().setComponent(service), connection, null)
        ConnectionTracker().unbindService(app, connection)
        assertTrue(shadowOf(app).unboundServiceConnections.contains(connection))
        // With the shadow now throwing IllegalArgumentException on unbind, the second call must
        // return normally for the test to pass.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true)
        ConnectionTracker().unbindService(app, connection)
    }

    @Test
    fun writeToParcelWritesOneBinderForItselfAndReusesIt() {
        val receiver = ParcelableBinder()
        val parcel = Parcel.obtain()
        receiver.writeToParcel(parcel, 0)
        receiver.writeToParcel(parcel, 0)
        // Rewinds to read back both binders written by the two calls.
        parcel.setDataPosition(0)
        val first = parcel.readStrongBinder()
        // Both writes produce the same binder object, and it is a BinderStub pointing back at the
        // receiver.
        assertSame(first, parcel.readStrongBinder())
        assertSame(receiver, (first as BinderStub).receiver)
        parcel.recycle()
    }
}
