/*
 * Passes the message use case's results to the UI. The server time is mirrored as it is, but only
 * successful loads reach messages, so after an error the last list stays in place; refresh starts
 * another load.
 */
package com.calmevex.stu.ui.message.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.calmevex.stu.bean.MessageBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.message.usecase.LoadMessageUseCase

class MessageListViewModel(private val useCase: LoadMessageUseCase) : ViewModel() {

    private val timestampLive = MediatorLiveData<Long>().apply {
        addSource(useCase.timestamp) {
            value = it
        }
    }
    private val messagesLive = MediatorLiveData<List<MessageBean>>().apply {
        addSource(useCase.liveData) { result ->
            if (result is AResult.Success) {
                value = result.data
            }
        }
    }

    val messages: LiveData<List<MessageBean>>
        get() = messagesLive

    val timestamp: LiveData<Long>
        get() = timestampLive

    fun refresh() {
        // load never reads its parameter, so any object will do.
        useCase.load(Any())
    }
}
