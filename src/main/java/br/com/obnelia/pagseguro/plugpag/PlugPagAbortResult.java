package br.com.obnelia.pagseguro.plugpag;

public class PlugPagAbortResult {

    private int mResult;

    //Constructor
    public PlugPagAbortResult(int abortResult){
        this.mResult = abortResult;
    }

    static {
        // Loads the native libraries when the class is first used, so they are present before any
        // native call.
        PlugPagLibraryLoader.loadNativeLibraries();
    }

    /**
     * Method to get the abort result code
     *
     * @return result code
     */
    public int getResult(){
        return mResult;
    }

}
