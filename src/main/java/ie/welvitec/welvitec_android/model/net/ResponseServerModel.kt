package ie.welvitec.welvitec_android.model.net

import com.google.gson.annotations.SerializedName

/** The envelope of every API answer. */
class ResponseServerModel<T>(
    @SerializedName("Success") val isSuccess: Boolean,
    @SerializedName("Data") val data: T?,
    @SerializedName("UserMessage") val userMessage: String?,
) {
    /** The data of a successful answer; an unsuccessful one fails with the server's user message. */
    fun requireData(): T = if (isSuccess && data != null) data else throw IllegalStateException(userMessage)
}
