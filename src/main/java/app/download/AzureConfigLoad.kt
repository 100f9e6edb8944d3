/*
 * Suspending entry point that loads the Azure configuration and discards the result.
 */
package app.download

suspend fun startAzureConfigLoad() {
    ConfigRepository.loadAzureConfig()
}
