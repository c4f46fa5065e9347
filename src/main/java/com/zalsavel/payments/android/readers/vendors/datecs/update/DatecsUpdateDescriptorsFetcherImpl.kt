/*
 * Watches the state of each registered Datecs reader and drives a two-step update-descriptor flow
 * by sending commands back to that reader. register creates one ReaderStateObserver per tag,
 * stores it in a map guarded by this instance's lock, and subscribes it to the reader's state on
 * the events loop; forget removes it and unsubscribes it. On a Fetch state the observer checks
 * whether a software update is available or necessary, then reports up to date, fails, or starts a
 * Batch with the SOFTWARE_UPDATE commands. Each later Batch state runs the next command until
 * results match commands, and then the single RESET_DEVICE command is packaged into a Preparing
 * status.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus

internal class DatecsUpdateDescriptorsFetcherImpl(private val network: Network,
                                                  private val translations: Translations,
                                                  private val eventsLoop: EventsLoop) :
    DatecsUpdateDescriptorsFetcher {

    /**
     * Keyed by the caller's tag and touched only inside synchronized(this), so register and forget
     * called from different threads see a consistent map.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Readers of any other model are ignored without error, so a later forget for their tag
        // finds nothing and does nothing.
        when (model) {
            ReaderModel.DatecsV1, ReaderModel.DatecsV2, ReaderModel.DatecsTouchV1 -> Unit
            else -> return
        }

        // The duplicate check and the insert happen under one lock, so two registrations with the
        // same tag cannot both succeed; a repeated tag throws AssertionError instead of replacing
        // the existing observer.
        val observer = synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            ReaderStateObserver(
                network,
                reader,
                translations
            ).also {
                observers[tag] = it
            }

        }

        // Subscription runs outside the lock, after the observer is already stored in the map.
        observer.register(
            eventsLoop
        )
    }

    /**
     * Removal happens under the lock and unsubscription outside it; an unknown tag yields null, so
     * nothing is unregistered.
     */
    override fun forget(tag: String) {
        synchronized(this) {
            observers.remove(tag)
        }?.let { observer ->
            observer.unregister()
        }
    }

    private class ReaderStateObserver(private val network: Network,
                                      private val reader: Reader,
                                      private val translations: Translations) :
        StateObserver<ReaderState> {

        /**
         * States other than Fetch and Batch are ignored, so the observer only acts while the
         * reader is in one of the fetcher's own states.
         */
        override fun onNext(nextState: ReaderState) {
            when (nextState) {
                is DatecsUpdateDescriptorsFetcher.State.Fetch -> onFetch(nextState)
                is DatecsUpdateDescriptorsFetcher.State.Batch -> onBatch(nextState)

                else -> Unit
            }
        }

        fun register(eventsLoop: EventsLoop) = reader.state.addObserver(this, eventsLoop)

        fun unregister() = reader.state.removeObserver(this)

        private fun onFetch(state: DatecsUpdateDescriptorsFetcher.State.Fetch) {

            // Any other softwareUpdate value ends the flow at once with Done(UpToDate).
            if (state.configuration.softwareUpdate == ReaderSoftwareUpdate.Available ||
                state.configuration.softwareUpdate == ReaderSoftwareUpdate.Necessary
            ) {
                // A missing entry and an entry with an empty command list both fall through to the
                // run block below and fail with EmptySoftwareUpdateCommand.
                state.configuration.namedCommands["SOFTWARE_UPDATE"]
                        ?.takeIf { it.commands.isNotEmpty() }
                        ?.apply {
                            // The return here leaves onFetch itself, because apply and run are
                            // inline, so with a null context neither the Batch command nor the
                            // missing-command branch runs.
                            val context = this.context ?: run {
                                val message = translations.translate(
                                    Translations.LocaleSource.Account,
                                    R.string.reader_configuration_failed
                                )
                                reader.command(DatecsUpdateDescriptorsFetcher.Command.Failed(
                                    ReaderConfigurator.Error.EmptyContext,
                                    message
                                ))
                                return
                            }

                            // The reader's following Batch states come back into onBatch, which
                            // steps through these commands.
                            reader.command(
                                DatecsUpdateDescriptorsFetcher.Command.Batch(
                                    context,
                                    commands
                                )
                            )
                        } ?: run {
                    Log.readerUpdater.e("Missing software update named command")
                    val message = translations.translate(
                        Translations.LocaleSource.Account,
                        R.string.reader_configuration_failed
                    )
                    reader.command(DatecsUpdateDescriptorsFetcher.Command.Failed(
                        ReaderConfigurator.Error.EmptySoftwareUpdateCommand,
                        message
                    ))
                }
            } else {
                reader.command(DatecsUpdateDescriptorsFetcher.Command.Done(
                    ReaderUpdateStatus.UpToDate
                ))
            }
        }

        /**
         * The number of results collected so far is the index of the next command to run. Example:
         * 3 commands and 1 result runs commands[1]; 3 commands and 3 results moves on to the reset
         * step.
         */
        private fun onBatch(state: DatecsUpdateDescriptorsFetcher.State.Batch) {
            val expected = state.commands.size
            val actual = state.results.size

            if (actual < expected) {
                // builder() is called on the selected command, and its result is what RunCommand
                // sends to the reader.
                state.commands[actual].apply {
                    reader.command(DatecsUpdateDescriptorsFetcher.Command.RunCommand(
                        builder()
                    ))
                }
            } else {
                // Missing and empty entries are handled as in onFetch, here failing with
                // EmptyResetDeviceCommand.
                state.configuration.namedCommands["RESET_DEVICE"]
                        ?.takeIf { it.commands.isNotEmpty() }
                        ?.apply {
                            // Exactly one reset command is accepted; a list with more throws
                            // rather than picking one.
                            if (this.commands.size > 1) {
                                // Should never happen
                                throw AssertionError("Enforced by backend that reset named command will always be only one command")
                            }

                            // Combines the configuration timestamp, the batch's conversation
                            // context, the single reset command and network.planet().
                            val updateContext =
                                DatecsSoftwareUpdater.UpdateContext(
                                    state.configuration.timestamp,
                                    state.context,
                                    this.commands[0],
                                    network.planet()
                                    )

                            // Every batch result is passed on with the update context, so the Done
                            // status carries both to the next stage.
                            val status =
                                DatecsSoftwareUpdater.Status.Preparing(
                                    state.results,
                                    updateContext
                                )

                            reader.command(DatecsUpdateDescriptorsFetcher.Command.Done(
                                status
                            ))
                        } ?: run {
                    Log.readerUpdater.e("Missing reset device named command")
                    val message = translations.translate(
                        Translations.LocaleSource.Account,
                        R.string.reader_configuration_failed
                    )
                    reader.command(DatecsUpdateDescriptorsFetcher.Command.Failed(
                        ReaderConfigurator.Error.EmptyResetDeviceCommand,
                        message
                    ))
                }
            }
        }
    }
}
