/*
 * Wrapper that holds one list of FunctionListEntity. The field stays null until
 * setFunctionListEntities runs, and the getter returns the stored reference itself.
 */
package com.ralvovo.gulou.bean;

import java.util.List;

public class FunctionListDao {
    private List<FunctionListEntity> functionListEntities;

    public List<FunctionListEntity> getFunctionListEntities() {
        return functionListEntities;
    }

    public void setFunctionListEntities(List<FunctionListEntity> functionListEntities) {
        this.functionListEntities = functionListEntities;
    }
}
