/*
 * Asks SmileService to check and update smiles using the TempData token; the task takes no
 * arguments and returns null.
 */
package com.training.task;

import android.content.Context;

import com.training.service.SmileService;
import com.training.utils.TempData;

public class UpdateSmileTask extends BaseServerTask<Void, Void, Void> {
    public UpdateSmileTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }

    @Override
    protected Void doExecute(Void... params) throws Exception {
        SmileService smileService = new SmileService(mContext);
        smileService.checkAndUpdateSmiles(TempData.getInstance().getToken());
        return null;
    }
}
