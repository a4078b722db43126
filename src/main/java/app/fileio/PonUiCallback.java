package app.fileio;

import com.ralvivan.support.openapi.NewPonOpenApi;

/**
 * PON应用界面接口
 */

public abstract class PonUiCallback {

    /**
     * PON口初始化完成的值回调
     */
    public abstract void onPonUiValue(NewPonOpenApi.PonUiValueBean recover);

    // onu初始化完成回调
    public abstract void onOnuHelperCreated(PonSample helper);
}
