/*
 * Acts as a lazy factory for AppContainer. Each instance is bound to one mode and, when invoked,
 * calls the matching create method and returns what that method builds.
 */
package ru.renrolor.app.core;

import kotlin.jvm.functions.Function0;

public final class AppContainerAction implements Function0 {
    public final int mode;
    public final AppContainer container;

    public AppContainerAction(AppContainer container, int mode) {
        this.mode = mode;
        this.container = container;
    }

    @Override
    public final Object invoke() {
        // Modes 0 to 8 map in order to the HTTP client, API service, token store, session store,
        // socket client, auth repository, chat repository, call controller and crypto store; any
        // other value builds the update checker.
        switch (mode) {
            case 0:
                return AppContainer.createHttpClient(container);
            case 1:
                return AppContainer.createApiService(container);
            case 2:
                return AppContainer.createTokenStore(container);
            case 3:
                return AppContainer.createSessionStore(container);
            case 4:
                return AppContainer.createSocketClient(container);
            case 5:
                return AppContainer.createAuthRepository(container);
            case 6:
                return AppContainer.createChatRepository(container);
            case 7:
                return AppContainer.createCallController(container);
            case 8:
                return AppContainer.createCryptoStore(container);
            default:
                return AppContainer.createUpdateChecker(container);
        }
    }
}
