package com.zalnoza.medicinejd.project.video.entity.eventbus;

/**
 * 下载记录有变化（完成或删除）
 */
public class VedioCompeteEntity {
}
