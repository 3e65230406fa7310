package com.fennovel.app.aidl;

// File helpers of AssistProcessService.
interface IAssistProcessAidl {
    int getFileCnt(String path);
}
