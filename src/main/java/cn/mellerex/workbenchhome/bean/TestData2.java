/*
 * Sample list row with an id and a name, set through the constructor.
 */
package cn.mellerex.workbenchhome.bean;

/**
 * 示例列表的第二种数据
 */
public class TestData2 {

    public int id;
    public String name;

    public TestData2(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
