/*
 * Exercises the privacy DataStore layer on Robolectric's app files: the provider's one-time
 * migration from the legacy SharedPreferences and its deletion of them, typed saves and reads with
 * their defaults for absent keys, refusal of blank keys, change reporting through ChangedKeysFlow,
 * and creation and reuse of the install UUID. The DataStores are shared across tests in the
 * process, so @Before clears both, and each test sees only its own writes.
 */
package com.ogury.core.internal

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.preferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ogury.core.internal.datastore.datastore.OnDataStoreChangeListener
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrivacyStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun legacy() = context.getSharedPreferences("ogury_privacy_data", Context.MODE_PRIVATE)

    /** The app's DataStores live for the whole JVM: each test starts them empty. */
    @Before
    fun emptyStores() = runBlocking<Unit> {
        // Clearing also removes migration_completed, so every test's first provider use migrates
        // again.
        context.privacyDataStore.edit { it.clear() }
        context.uuidDataStore.edit { it.clear() }
    }

    @Test
    fun providerMigratesLegacyValuesAndDeletesTheLegacyFile() = runBlocking {
        // The Long is written so the test can show that types other than Boolean, Int and String
        // are not copied.
        legacy().edit().putBoolean("gdpr", true).putInt("consent", 2).putString("tcf", "CPX")
            .putLong("not-copied", 5L).commit()

        val stored = PrivacyDataStoreProvider(context).getDataStore().data.first()

        assertEquals(true, stored[booleanPreferencesKey("gdpr")])
        assertEquals(2, stored[intPreferencesKey("consent")])
        assertEquals("CPX", stored[stringPreferencesKey("tcf")])
        assertEquals(true, stored[booleanPreferencesKey("migration_completed")])
        // Four entries: the three copied values and the marker, with no Long.
        assertEquals(4, stored.asMap().size)
        assertTrue(legacy().all.isEmpty())
        // The legacy values are emptied and the file itself is deleted.
        assertFalse(File(context.dataDir, "shared_prefs/ogury_privacy_data.xml").exists())
    }

    @Test
    fun migrationRunsOnlyOnce() = runBlocking {
        // This first provider migrates and sets the marker, so the value written next comes too
        // late to be copied.
        PrivacyDataStoreProvider(context)
        legacy().edit().putBoolean("late", true).commit()

        val stored = PrivacyDataStoreProvider(context).getDataStore().data.first()

        assertNull(stored[booleanPreferencesKey("late")])
        // The second provider does not import it, yet still empties the legacy preferences.
        assertTrue(legacy().all.isEmpty())
    }

    @Test
    fun savedValuesReadBackByType() = runBlocking {
        SaveBooleanPrefLambda(context, "gdpr", true)()
        SaveStringPrefLambda(context, "tcf", "CPX")()
        SaveIntPreferenceAction(context, "consent", 3).save()

        assertTrue(ReadBooleanPrefLambda(context, "gdpr")())
        assertEquals("CPX", ReadStringPrefLambda(context, "tcf")())
        assertEquals(3, ReadIntPrefLambda(context, "consent")())
        // The full map also holds migration_completed = true, which none of the saves writes
        // directly.
        assertEquals(
            preferencesOf(
                booleanPreferencesKey("gdpr") to true, stringPreferencesKey("tcf") to "CPX",
                intPreferencesKey("consent") to 3, booleanPreferencesKey("migration_completed") to true
            ).asMap(),
            ReadDataLambda(context)()
        )
    }

    @Test
    fun absentValuesReadAsFalseMinusOneAndNull() = runBlocking {
        // An absent key reads as false for Boolean, -1 for Int and null for String.
        assertFalse(ReadBooleanPrefLambda(context, "absent")())
        assertEquals(-1, ReadIntPrefLambda(context, "absent")())
        assertNull(ReadStringPrefLambda(context, "absent")())
    }

    @Test
    fun everySaveRefusesABlankKey() {
        // A space, an empty string and a tab all count as blank, one for each save kind.
        val saves = listOf<suspend () -> Unit>(
            { SaveBooleanPrefLambda(context, " ", true)() },
            { SaveStringPrefLambda(context, "", "CPX")() },
            { SaveIntPreferenceAction(context, "\t", 1).save() }
        )
        for (save in saves) {
            assertThrows(IllegalArgumentException::class.java) { runBlocking { save() } }
        }
        // The failed saves wrote nothing, so only the marker is stored.
        assertEquals(
            preferencesOf(booleanPreferencesKey("migration_completed") to true).asMap(),
            runBlocking { ReadDataLambda(context)() }
        )
    }

    @Test
    fun changedAndRemovedKeysAreNotifiedButNeverMigrationCompleted() = runBlocking {
        val store = PrivacyDataStoreProvider(context).getDataStore()
        store.edit { it[intPreferencesKey("consent")] = 1 }
        val notified = mutableListOf<String>()
        val notify = NotifyChangesLambda(object : OnDataStoreChangeListener {
            override fun onDataStoreChanged(key: String) { notified += key }
        })
        val sets = Channel<Set<String>>(Channel.UNLIMITED)
        val baseline = Ref.ObjectRef<Map<Preferences.Key<*>, Any?>>().apply { element = emptyMap() }
        val collecting = launch(Dispatchers.IO) {
            ChangedKeysFlow(store.data, baseline).collect { notify(it); sets.send(it) }
        }

        // With an empty baseline, the first snapshot reports the key already stored.
        assertEquals(setOf("consent"), sets.receive())
        store.edit { it[intPreferencesKey("consent")] = 2; it[stringPreferencesKey("tcf")] = "CPX" }
        // A changed value and a newly added key are reported together from one edit.
        assertEquals(setOf("consent", "tcf"), sets.receive())
        store.edit { it.remove(stringPreferencesKey("tcf")); it[booleanPreferencesKey("migration_completed")] = false }
        // The removed key is reported, but the marker's change to false is not.
        assertEquals(setOf("tcf"), sets.receive())
        collecting.cancel()

        // The listener is called once per key of each set, in the order the sets arrive.
        assertEquals(listOf("consent", "consent", "tcf", "tcf"), notified)
    }

    @Test
    fun installIdIsCreatedOnceThenKept() = runBlocking {
        val id = GetOrCreateUuidAction(PrivacyContextHolder(context), "install_id").getOrCreateUuid()

        // A second action with a new holder reads the same stored id rather than making another.
        assertEquals(id, GetOrCreateUuidAction(PrivacyContextHolder(context), "install_id").getOrCreateUuid())
        // Parsing and printing the id again gives the same text, so it is in canonical UUID form.
        assertEquals(id, UUID.fromString(id).toString())
    }

    @Test
    fun anEmptyStoredInstallIdIsReplaced() = runBlocking {
        // A stored empty id must count as absent.
        context.uuidDataStore.edit { it[stringPreferencesKey("install_id")] = "" }

        val id = GetOrCreateUuidAction(PrivacyContextHolder(context), "install_id").getOrCreateUuid()

        assertNotEquals("", id)
        // The replacement id is written back under the same key.
        assertEquals(id, context.uuidDataStore.data.first()[stringPreferencesKey("install_id")])
    }
}
