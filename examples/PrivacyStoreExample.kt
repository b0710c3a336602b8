/*
 * The privacy-store classes used as a library: legacy privacy preferences are migrated by
 * PrivacyDataStoreProvider, each type is read, a value is saved, the changed keys are notified,
 * and the install id is created and read again.
 */
import android.content.Context
import androidx.datastore.preferences.core.Preferences
import com.ogury.core.internal.ChangedKeysFlow
import com.ogury.core.internal.GetOrCreateUuidAction
import com.ogury.core.internal.NotifyChangesLambda
import com.ogury.core.internal.PrivacyContextHolder
import com.ogury.core.internal.PrivacyDataStoreProvider
import com.ogury.core.internal.ReadBooleanPrefLambda
import com.ogury.core.internal.ReadDataLambda
import com.ogury.core.internal.ReadIntPrefLambda
import com.ogury.core.internal.ReadStringPrefLambda
import com.ogury.core.internal.SaveStringPrefLambda
import com.ogury.core.internal.datastore.datastore.OnDataStoreChangeListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric supplies an Android application context, so SharedPreferences and DataStore files
 * work on the JVM without a device.
 */
@RunWith(RobolectricTestRunner::class)
class PrivacyStoreExample {
    @Test
    fun run() = runBlocking {
        val context: Context = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the three legacy values are stored before the provider
        // below looks for them to migrate.
        context.getSharedPreferences("ogury_privacy_data", Context.MODE_PRIVATE).edit()
            .putBoolean("gdpr_applies", true).putInt("consent_version", 2)
            .putString("tcf_string", "CONSENT-1").commit()
        println("legacy preferences written: gdpr_applies, consent_version, tcf_string")

        // Building the provider migrates the legacy values into the DataStore; the returned store
        // is the one watched further down.
        val store = PrivacyDataStoreProvider(context).getDataStore()
        // The whole-map read also shows the migration_completed marker next to the three copied
        // values.
        println("migrated: ${ReadDataLambda(context)()}")
        println("gdpr_applies = ${ReadBooleanPrefLambda(context, "gdpr_applies")()}")
        println("consent_version = ${ReadIntPrefLambda(context, "consent_version")()}")
        println("tcf_string = ${ReadStringPrefLambda(context, "tcf_string")()}")

        val notify = NotifyChangesLambda(object : OnDataStoreChangeListener {
            override fun onDataStoreChanged(key: String) = println("  notified: $key")
        })
        val handled = Channel<Unit>(Channel.UNLIMITED)
        // An empty baseline makes the first snapshot report every stored key as changed, except
        // the migration marker, as PrivacyStoreTest asserts.
        val baseline = Ref.ObjectRef<Map<Preferences.Key<*>, Any?>>().apply { element = emptyMap() }
        println("watching the store; its first snapshot:")
        val watching = launch(Dispatchers.IO) {
            // Each changed-key set goes to the listener first, then one token goes to the channel,
            // so the main coroutine knows that snapshot has been handled.
            ChangedKeysFlow(store.data, baseline).collect { notify(it); handled.send(Unit) }
        }
        // Waiting for the first snapshot before saving keeps the save out of it; otherwise the
        // first set could already hold CONSENT-2 and the second receive would wait forever.
        handled.receive()
        println("saving tcf_string = CONSENT-2:")
        SaveStringPrefLambda(context, "tcf_string", "CONSENT-2")()
        // This waits for the snapshot that carries the save, so cancelling next cannot drop its
        // notification.
        handled.receive()
        // The store's data flow does not end by itself, so without this cancel runBlocking would
        // never return.
        watching.cancel()
        println("tcf_string = ${ReadStringPrefLambda(context, "tcf_string")()}")

        // The id is kept in the separate uuid DataStore under "install_id", so the second call
        // below returns the same value.
        val install = GetOrCreateUuidAction(PrivacyContextHolder(context), "install_id")
        println("install id: ${install.getOrCreateUuid()}")
        println("install id again: ${install.getOrCreateUuid()}")
    }
}
