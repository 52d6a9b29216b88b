package com.lanralin.snapmobileandroid.contactCenter.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.contactCenter.repositories.MyQueueRepository;
import com.lanralin.snapmobileandroid.contactCenter.repositories.QueueDetailsRepository;

/**
 * Combines the queue-details helpers with the shared MyQueueRepository, so agent status changes
 * made here update the same queue state as the other screens.
 */
public class QueueDetailsViewModel extends AndroidViewModel {
    public final QueueDetailsRepository detailsRepository;
    public final MyQueueRepository queueRepository;

    public QueueDetailsViewModel(Application app) {
        super(app);
        if (QueueDetailsRepository.instance == null) {
            QueueDetailsRepository.instance = new QueueDetailsRepository();
        }
        detailsRepository = QueueDetailsRepository.instance;
        if (MyQueueRepository.instance == null) {
            MyQueueRepository.instance = new MyQueueRepository(app);
        }
        queueRepository = MyQueueRepository.instance;
    }

}
