package io.quatevia.login.request

object BackendApiContract {

    /**
     * The backend's address, read from the setting quatevia.backend.url each time it is asked for.
     */
    val BASE_URL: String
        get() = System.getProperty("quatevia.backend.url", "https://api.backend.example/")
}
