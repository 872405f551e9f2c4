/*
 * Serializable holder for how a mall list is entered: the entry type, a display name and the
 * target id, all set once by the constructor and public for direct reads.
 */
package cn.pelderix.meetoftuhao.module.mall.bean;

import java.io.Serializable;

/**
 * 进入商城列表的方式：jumpType 1 分类、2 品牌、3 专题，targetId 为其 id
 */
public class JumpMall implements Serializable {

    private static final long serialVersionUID = 1L;

    public int jumpType;
    public String name;
    public Long targetId;

    public JumpMall(int jumpType, String name, Long targetId) {
        this.jumpType = jumpType;
        this.name = name;
        this.targetId = targetId;
    }
}
