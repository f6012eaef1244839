package com.ixrefen.domain;

public interface RightType {
    /**
     * Each value is a single bit, so rights combine with OR, as in Check|Sign = 3.
     */
    int Return = 16;// 流程退回
    int Writer = 64;// 流程编写
    int Check = 1;// 流程审批
    int Sign = 2;// 流程签收
    int AddRemark = 128;// 流程讨论

    int ModifySign = 4096;//修改签字人
    int ModifyCheck = 2048;//修改审批人
    int AddWrite = 8192;//新增编者
    int AddSign = 1024;//新增签字人
    int AddCheck = 512;//添加审批人

    int ModifyWrite = 32;//流程中止/修改
    int AddSalesProcessNote = 4;
    int AddServiceProcess = 8;
}
