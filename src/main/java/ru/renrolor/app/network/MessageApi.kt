/*
 * Declares Retrofit suspend endpoints for messages, reactions and conversation deletes; each sends
 * the caller's string verbatim as the Authorization header, so any scheme prefix must already be
 * included.
 */
package ru.renrolor.app.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface MessageApi {
    /**
     * Leading slashes resolve against the host root, dropping any path segment in the base URL.
     */
    @POST("/messages/send")
    suspend fun sendMessage(
        @Header("Authorization") bearerToken: String,
        @Body body: SendMessageRequest
    ): SendMessageResponse

    @GET("/messages/pending")
    suspend fun pending(
        @Header("Authorization") bearerToken: String
    ): List<PendingMessageDto>

    @POST("/messages/reactions")
    suspend fun setReaction(
        @Header("Authorization") bearerToken: String,
        @Body body: SetReactionRequest
    ): SetReactionResponse

    /**
     * conversationId goes in the query string; results come back grouped per message.
     */
    @GET("/messages/reactions")
    suspend fun listReactions(
        @Header("Authorization") bearerToken: String,
        @Query("conversationId") conversationId: String
    ): List<MessageReactionsDto>

    @POST("/messages/delete-conversation")
    suspend fun deleteConversation(
        @Header("Authorization") bearerToken: String,
        @Body body: DeleteConversationRequest
    ): DeleteConversationResponse

    /**
     * Returns deletions, each naming the conversation and the deleting user's hash.
     */
    @GET("/messages/pending-deletes")
    suspend fun pendingDeletes(
        @Header("Authorization") bearerToken: String
    ): List<PendingConversationDeleteDto>
}
