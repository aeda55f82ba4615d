/*
 * Hosts the app's Compose navigation graph with routes for auth, the chat list, settings and
 * single chats, and draws the call overlay and an update prompt above it. The start route and the
 * prompt's visibility come from UiGraph session and local-unlock checks. A conversation id held in
 * PendingNavigation is opened right after auth succeeds, or on the chat list whenever it changes.
 * openPendingChatIfAny consumes that id and derives the other participant's hash from it to build
 * the chat route.
 */
package ru.renrolor.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.launch
import ru.renrolor.app.core.PendingNavigation
import ru.renrolor.app.ui.screens.AuthScreen
import ru.renrolor.app.ui.screens.ChatListScreen
import ru.renrolor.app.ui.screens.ChatScreen
import ru.renrolor.app.ui.screens.SettingsScreen
import ru.renrolor.app.ui.screens.CallOverlay
import ru.renrolor.app.update.AppUpdatePrompt

@Composable
fun AppRoot() {
    val navController = rememberNavController()
    // Computed once and remembered; an account that needs a local unlock starts at auth even when
    // a session exists.
    val startRoute = remember { if (UiGraph.requiresLocalUnlock() || !UiGraph.hasSession()) "auth" else "chats" }
    val coroutineScope = rememberCoroutineScope()
    val pendingConversation = PendingNavigation.conversationId.collectAsState()
    val navEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navEntry?.destination?.route
    var showUpdatePrompt by remember {
        mutableStateOf(UiGraph.hasSession() && !UiGraph.requiresLocalUnlock())
    }

    // Re-evaluated on each route change, so the prompt hides on auth and shows once the user
    // leaves it; while no back stack entry exists it is false.
    LaunchedEffect(currentRoute) {
        showUpdatePrompt = UiGraph.hasSession() &&
            navEntry != null &&
            navEntry?.destination?.route != "auth"
    }

    Box(modifier = Modifier.fillMaxSize()) {
        NavHost(navController = navController, startDestination = startRoute) {
            composable("auth") {
                AuthScreen(onSuccess = {
                    coroutineScope.launch {
                        val conv = PendingNavigation.conversationId.value
                        // Bootstrap failures are swallowed, so navigation to the chat list still
                        // happens.
                        runCatching { UiGraph.bootstrapAfterUnlock(conv) }
                        navController.navigate("chats") {
                            // Removing auth from the back stack keeps Back from returning to the
                            // unlock screen.
                            popUpTo("auth") { inclusive = true }
                        }
                        // Runs after the chats navigation, so the chat opens on top of the list.
                        openPendingChatIfAny(navController)
                    }
                })
            }
            composable("chats") {
                // Keyed on the pending id, so a new id arriving while the list is shown runs this
                // again; nothing happens while the id is null or a local unlock is still required.
                LaunchedEffect(pendingConversation.value) {
                    val conv = pendingConversation.value ?: return@LaunchedEffect
                    if (UiGraph.requiresLocalUnlock()) return@LaunchedEffect
                    runCatching { UiGraph.bootstrapAfterUnlock(conv) }
                    openPendingChatIfAny(navController)
                }
                ChatListScreen(
                    onOpenChat = { conversationId, recipientHash ->
                        navController.navigate("chat/$conversationId/$recipientHash")
                    },
                    onOpenSettings = {
                        navController.navigate("settings")
                    }
                )
            }
            composable("settings") {
                SettingsScreen(
                    onBack = {
                        navController.navigate("chats") {
                            // Popping the existing chats entry inclusively leaves one fresh chats
                            // entry rather than stacking another above settings.
                            popUpTo("chats") { inclusive = true }
                        }
                    },
                    onOpenChat = { conversationId, recipientHash ->
                        navController.navigate("chat/$conversationId/$recipientHash")
                    }
                )
            }
            composable(
                route = "chat/{conversationId}/{recipientHash}",
                arguments = listOf(
                    navArgument("conversationId") { type = NavType.StringType },
                    navArgument("recipientHash") { type = NavType.StringType }
                )
            ) { backStackEntry ->
                val conversationId = backStackEntry.arguments?.getString("conversationId").orEmpty()
                // Missing arguments become empty strings rather than null.
                val recipientHash = backStackEntry.arguments?.getString("recipientHash").orEmpty()
                ChatScreen(
                    conversationId = conversationId,
                    recipientHash = recipientHash,
                    onBack = { navController.navigateUp() }
                )
            }
        }
        // The call overlay sits above every route, but only while a session exists.
        if (UiGraph.hasSession()) {
            CallOverlay()
        }
        if (showUpdatePrompt) {
            AppUpdatePrompt()
        }
    }
}

private fun openPendingChatIfAny(navController: NavHostController) {
    // Consuming clears the pending id, so a second call finds nothing and returns.
    val conversationId = PendingNavigation.consumeConversation() ?: return
    val myHash = UiGraph.currentUserIdHash().orEmpty()
    val recipientHash = resolveRecipientFromConversation(
        conversationId = conversationId,
        myHash = myHash
    )
    // The id has already been consumed at this point, so an id with no resolvable recipient is
    // dropped without navigating.
    if (recipientHash.isBlank()) return
    navController.navigate("chat/$conversationId/$recipientHash") {
        // launchSingleTop avoids a duplicate entry when the same chat is already on top.
        launchSingleTop = true
    }
}

// A conversation id is "a:b"; the recipient is the part that isn't the current user.
private fun resolveRecipientFromConversation(conversationId: String, myHash: String): String {
    val cleanMy = myHash.trim().lowercase()
    val parts = conversationId
        .lowercase()
        .split(":")
        .filter { it.isNotBlank() }
    // Ids such as "a:b:c" or "a:" fail this check once blank parts are dropped.
    if (parts.size != 2) return ""
    // A chat with oneself, such as "a:a" for user "a", returns the user's own hash.
    if (parts[0] == cleanMy && parts[1] == cleanMy) return cleanMy
    // For "A:B" with myHash "b", parts are ["a","b"] and the result is "a"; if neither part
    // matches, the first part is returned.
    return parts.firstOrNull { it != cleanMy }.orEmpty()
}
