// Stand-in for Espressif's Esptouch library: one provisioning run.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setEsptouchListener(IEsptouchListener listener);

    /** Blocks until expectTaskResultCount devices joined or the run ended; a failed run gives one result, not suc. */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);
}
