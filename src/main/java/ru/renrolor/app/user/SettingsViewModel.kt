/*
 * Holds the settings screen's state in one StateFlow and updates it in response to user actions:
 * loading and renaming the profile, looking up a user by public ID, app and panic PINs,
 * biometrics, screenshot blocking, theme, and in-app updates. Each action replaces the whole
 * SettingsUiState with a modified copy. Repository and update-checker calls are wrapped in
 * runCatching, so failures show up in the error field instead of propagating. Updates run in the
 * order checkForUpdates, downloadAndInstall, launchInstall. The pendingRemote and downloadedApk
 * fields carry that flow across a trip to system settings, so continueInstallAfterPermission can
 * resume it. Until load runs, only the version fields are filled.
 */
package ru.renrolor.app.user

import android.content.Intent
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.renrolor.app.update.AppUpdateChecker
import ru.renrolor.app.update.RemoteApkInfo
import ru.renrolor.app.update.UpdateStatus

class SettingsViewModel(
    private val repository: UserSettingsRepository,
    private val appUpdateChecker: AppUpdateChecker,
) {
    /**
     * Runs on the Main dispatcher, so state writes and the install callbacks invoked from
     * coroutines happen on the main thread. SupervisorJob keeps one failed child from cancelling
     * the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Set when a check finds an update and cleared when the app is up to date.
     * continueInstallAfterPermission uses it to download again when no usable file exists.
     */
    private var pendingRemote: RemoteApkInfo? = null
    /**
     * Set only after a successful download, so a granted install permission can reuse the file
     * instead of downloading it again.
     */
    private var downloadedApk: File? = null

    /**
     * Starts with only the version name and code. All other fields keep their SettingsUiState
     * defaults until load fills them.
     */
    private val _uiState = MutableStateFlow(
        SettingsUiState(
            appVersionName = appUpdateChecker.currentVersionName(),
            appVersionCode = appUpdateChecker.currentVersionCode(),
        ),
    )
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    fun load() {
        scope.launch {
            // Shows locally cached values right away, with isLoading true, before the remote
            // profile request. The screen is filled even if that request fails.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                publicId = repository.cachedPublicId(),
                themeMode = repository.themeMode(),
                hasAppPin = repository.hasAppPin(),
                hasPanicPin = repository.hasPanicPin(),
                biometricUnlockEnabled = repository.biometricUnlockEnabled(),
                screenCaptureBlocked = repository.screenCaptureBlocked(),
                appVersionName = appUpdateChecker.currentVersionName(),
                appVersionCode = appUpdateChecker.currentVersionCode(),
                error = null,
            )
            // On success, the server profile supplies publicId, displayName and
            // screenCaptureBlocked, and the local PIN, theme and biometric flags are read again.
            // On failure, the cached values stay and only error and isLoading change.
            runCatching { repository.me() }
                .onSuccess { profile ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        publicId = profile.publicId,
                        displayName = profile.displayName,
                        themeMode = repository.themeMode(),
                        hasAppPin = repository.hasAppPin(),
                        hasPanicPin = repository.hasPanicPin(),
                        biometricUnlockEnabled = repository.biometricUnlockEnabled(),
                        screenCaptureBlocked = profile.screenCaptureBlocked,
                        error = null,
                    )
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = exception.message,
                    )
                }
        }
    }

    fun saveDisplayName(displayName: String) {
        scope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // On success, the name and public ID come from the returned profile, not from the
            // argument. On failure, the previous displayName stays.
            runCatching { repository.saveDisplayName(displayName) }
                .onSuccess { profile ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        displayName = profile.displayName,
                        publicId = profile.publicId,
                        info = "Данные сохранены",
                    )
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = exception.message)
                }
        }
    }

    fun lookup(publicId: String) {
        scope.launch {
            // Uses its own isFindingUser flag rather than isLoading, so a lookup does not block
            // other loading indicators. A failed lookup leaves the previous lookupResult in place.
            _uiState.value = _uiState.value.copy(isFindingUser = true, error = null, info = null)
            runCatching { repository.lookupByPublicId(publicId) }
                .onSuccess { user ->
                    _uiState.value = _uiState.value.copy(isFindingUser = false, lookupResult = user)
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(isFindingUser = false, error = exception.message)
                }
        }
    }

    fun saveAppPin(pin: String) {
        // Checks only the length, not whether the characters are digits. For example, "123" is
        // rejected and "abcd" passes this check.
        if (pin.length < 4) {
            _uiState.value = _uiState.value.copy(error = "PIN должен быть не короче 4 цифр")
            return
        }
        // An app PIN equal to the current panic PIN is refused, so entering a PIN always tells the
        // two apart.
        if (repository.verifyPanicPin(pin)) {
            _uiState.value = _uiState.value.copy(error = "Обычный PIN должен отличаться от аварийного")
            return
        }
        // Stored synchronously, with no coroutine and no isLoading change.
        repository.setAppPin(pin)
        _uiState.value = _uiState.value.copy(hasAppPin = true, error = null, info = "PIN сохранен")
    }

    fun savePanicPin(pin: String) {
        if (pin.length < 4) {
            _uiState.value = _uiState.value.copy(error = "Аварийный PIN должен быть не короче 4 цифр")
            return
        }
        // The checks run in order: length, then an existing app PIN, then a value different from
        // the app PIN. Only the first failing check's message is shown. The store step is launched
        // only after all three pass.
        if (!repository.hasAppPin()) {
            _uiState.value = _uiState.value.copy(error = "Сначала установите обычный PIN входа")
            return
        }
        if (repository.verifyAppPin(pin)) {
            _uiState.value = _uiState.value.copy(error = "Аварийный PIN должен отличаться от обычного")
            return
        }
        scope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null, info = null)
            runCatching { repository.setPanicPin(pin) }
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        hasPanicPin = true,
                        info = "Аварийный PIN сохранён. Он сработает только на экране входа.",
                    )
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = exception.message)
                }
        }
    }

    fun clearAppPin() {
        repository.clearAppPin()
        // Besides the app PIN, the state also marks the panic PIN and biometrics as off. This
        // matches savePanicPin and setBiometricUnlockEnabled, which both require an app PIN.
        _uiState.value = _uiState.value.copy(
            hasAppPin = false,
            hasPanicPin = false,
            biometricUnlockEnabled = false,
            error = null,
            info = "PIN удален",
        )
    }

    fun clearPanicPin() {
        scope.launch {
            // Does not toggle isLoading. On failure, hasPanicPin stays true and only error is set.
            runCatching { repository.clearPanicPin() }
                .onSuccess {
                    _uiState.value = _uiState.value.copy(hasPanicPin = false, error = null, info = "Аварийный PIN удалён")
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(error = exception.message)
                }
        }
    }

    fun setBiometricUnlockEnabled(enabled: Boolean) {
        // Only enabling requires an app PIN. Disabling always goes through.
        if (enabled && !repository.hasAppPin()) {
            _uiState.value = _uiState.value.copy(error = "Сначала установите PIN приложения")
            return
        }
        repository.setBiometricUnlockEnabled(enabled)
        _uiState.value = _uiState.value.copy(
            biometricUnlockEnabled = enabled,
            error = null,
            info = if (enabled) "Биометрия включена" else "Биометрия выключена",
        )
    }

    fun setScreenCaptureBlocked(enabled: Boolean) {
        // Optimistic update: the switch shows the requested value before the repository call
        // finishes.
        _uiState.value = _uiState.value.copy(
            isLoading = true,
            screenCaptureBlocked = enabled,
            error = null,
            info = null,
        )
        scope.launch {
            // On success, the displayed value comes from the returned profile. On failure, it is
            // reread from the repository. When enabling fails, the message says the block already
            // applies on this device and only the sync with chat partners failed.
            runCatching { repository.setScreenCaptureBlocked(enabled) }
                .onSuccess { profile ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        screenCaptureBlocked = profile.screenCaptureBlocked,
                        info = if (profile.screenCaptureBlocked)
                            "Запрет скриншотов включён. Собеседники тоже не смогут снимать экран."
                        else
                            "Запрет скриншотов выключен",
                    )
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        screenCaptureBlocked = repository.screenCaptureBlocked(),
                        error = if (enabled)
                            "На этом устройстве уже запрещено. Синхронизация с собеседниками: ${exception.message}"
                        else
                            exception.message,
                    )
                }
        }
    }

    fun setThemeMode(mode: String) {
        // Any other mode string is ignored silently, with no error or info message.
        if (mode !in listOf("system", "light", "dark")) return
        repository.setThemeMode(mode)
        _uiState.value = _uiState.value.copy(themeMode = mode, info = "Тема обновлена")
    }

    fun checkForUpdates(
        onNeedInstallPermission: () -> Unit,
        onLaunchInstall: (Intent) -> Unit,
    ) {
        // Returns without effect while a check, download or install launch has updateBusy set.
        // This prevents repeated taps from starting parallel downloads.
        if (_uiState.value.updateBusy) return
        scope.launch {
            _uiState.value = _uiState.value.copy(
                updateBusy = true,
                updateProgress = null,
                error = null,
                info = "Проверяем обновления…",
            )
            appUpdateChecker.checkStatus()
                .onSuccess { status ->
                    when (status) {
                        is UpdateStatus.UpToDate -> {
                            // Clearing both fields makes a later continueInstallAfterPermission a
                            // no-op.
                            pendingRemote = null
                            downloadedApk = null
                            _uiState.value = _uiState.value.copy(
                                updateBusy = false,
                                updateProgress = null,
                                updateReadyToInstall = false,
                                info = "У вас актуальная версия ${status.currentName}",
                            )
                        }
                        is UpdateStatus.Available -> {
                            pendingRemote = status.remote
                            // Leaves updateBusy true and sets progress to 0. The download then
                            // continues in the same coroutine.
                            _uiState.value = _uiState.value.copy(
                                updateProgress = 0,
                                info = "Найдена ${status.remote.versionName}. Скачиваем… Чаты и сессия сохранятся.",
                            )
                            downloadAndInstall(status.remote, onNeedInstallPermission, onLaunchInstall)
                        }
                    }
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        updateBusy = false,
                        updateProgress = null,
                        info = null,
                        error = exception.message ?: "Не удалось проверить обновление",
                    )
                }
        }
    }

    /**
     * Prefers an already downloaded file that still exists on disk. Otherwise it downloads again
     * from pendingRemote. If neither is available, it does nothing. The file branch calls
     * launchInstall directly on the caller's thread, without the scope.
     */
    fun continueInstallAfterPermission(
        onNeedInstallPermission: () -> Unit,
        onLaunchInstall: (Intent) -> Unit,
    ) {
        val file = downloadedApk
        val remote = pendingRemote
        if (file != null && file.exists()) {
            launchInstall(file, onNeedInstallPermission, onLaunchInstall)
            return
        }
        if (remote != null) {
            scope.launch { downloadAndInstall(remote, onNeedInstallPermission, onLaunchInstall) }
        }
    }

    private suspend fun downloadAndInstall(
        remote: RemoteApkInfo,
        onNeedInstallPermission: () -> Unit,
        onLaunchInstall: (Intent) -> Unit,
    ) {
        // Sets updateBusy again because this is also entered from continueInstallAfterPermission,
        // where the check step did not set it.
        _uiState.value = _uiState.value.copy(
            updateBusy = true,
            error = null,
        )
        // Each progress value reported by downloadApk is written to updateProgress. On success the
        // value is forced to 100 regardless of the last reported value.
        val result = appUpdateChecker.downloadApk(remote) { progress ->
            _uiState.value = _uiState.value.copy(updateProgress = progress)
        }
        result
            .onSuccess { file ->
                downloadedApk = file
                _uiState.value = _uiState.value.copy(
                    updateProgress = 100,
                    updateReadyToInstall = true,
                    info = "Загружено ${remote.versionName}. Устанавливаем поверх — сессия не сбросится.",
                )
                launchInstall(file, onNeedInstallPermission, onLaunchInstall)
            }
            .onFailure { exception ->
                _uiState.value = _uiState.value.copy(
                    updateBusy = false,
                    updateProgress = null,
                    updateReadyToInstall = false,
                    info = null,
                    error = exception.message ?: "Не удалось скачать обновление",
                )
            }
    }

    private fun launchInstall(
        file: java.io.File,
        onNeedInstallPermission: () -> Unit,
        onLaunchInstall: (Intent) -> Unit,
    ) {
        // Without install permission, the state clears updateBusy so the check can run again and
        // sets installPermissionRequired. downloadedApk stays set, so the retry skips the
        // download.
        if (!appUpdateChecker.canInstallPackages()) {
            _uiState.value = _uiState.value.copy(
                updateBusy = false,
                installPermissionRequired = true,
                info = "Разрешите установку из этого источника, затем нажмите «Проверить обновления» снова.",
            )
            // The caller decides how to ask for the permission, for example with the intent from
            // unknownSourcesSettingsIntent.
            onNeedInstallPermission()
            return
        }
        _uiState.value = _uiState.value.copy(
            updateBusy = false,
            updateReadyToInstall = true,
            installPermissionRequired = false,
            info = "Подтвердите установку. Не удаляйте приложение — чаты сохранятся.",
        )
        // installApk only builds the Intent. Starting it is left to the caller's callback, so this
        // class never launches activities itself.
        onLaunchInstall(appUpdateChecker.installApk(file))
    }

    /**
     * Comes from the AppUpdateChecker companion, not the injected instance, so it does not depend
     * on the checker passed in.
     */
    fun supportTelegramIntent(): Intent = AppUpdateChecker.supportIntent()

    fun unknownSourcesSettingsIntent(): Intent = appUpdateChecker.unknownSourcesSettingsIntent()
}
