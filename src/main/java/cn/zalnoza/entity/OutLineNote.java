package cn.zalnoza.entity;

/** A note taken on an offline paper unit (greenDAO entity, table OUT_LINE_NOTE). */
public class OutLineNote {
    private Long id;
    private String unitId;

    public OutLineNote() {
    }

    public OutLineNote(Long id, String unitId) {
        this.id = id;
        this.unitId = unitId;
    }

    public Long getId() { return this.id; }
    public void setId(Long id) { this.id = id; }
    public String getUnitId() { return this.unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
}
