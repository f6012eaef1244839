package com.ixrefen.domain;

/**
* 个人工作记录BaseInfo
*/
public class RemarkInfo extends AnnexBase {

    private static final long serialVersionUID = 1L;

    public String Id;
    public String Name;
    public String CreatorName;//评论人
    public String CreatorTypeId;//评论人
    public String CreateDate;//评论时间
    public String Content;//评论内容
    public String HeadPhoto;//头像路径
    /**
     * An unset NodeID reads 0, which is the work summary code.
     */
    public int NodeID;//节点ID,//0为工作总结，1为目标评语
    public String TypeId;//RemarkID
    public String Option;//审批评语的附加功能

    /**
     * An unset ObjectType reads 0, which is none of the listed codes.
     */
    public int ObjectType;// 5: 目标节点 6: 目标子节点 10:客户
    public int   FormID;//	表单ID,表单评语，需要把表单类型关联起来
    public boolean Setcomplete;

}
