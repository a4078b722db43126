/*
 * Holds one averaged reading built from the range code, wavelength code and AD average that
 * analyzeFrame reports, mapping both codes to enums.
 */
package app.fileio;

import com.ralvivan.support.openapi.NewPonOpenApi;

public class PonSample {
    public PonLogicalControl.PonRange range;     // 衰减程度
    public NewPonOpenApi.PonWavelength wavelength; // 波长
    public long adValue;     // 返回的数据

    public PonSample(int rangeInt, int wavelengthInt, long ponAdValue) {

        // Range codes 2, 3 and 4 give Range1 to Range3; code 1 and any other code give Range0.
        switch (rangeInt) {
            case 2: {
                range = PonLogicalControl.PonRange.Range1;
                break;
            }
            case 3: {
                range = PonLogicalControl.PonRange.Range2;
                break;
            }
            case 4: {
                range = PonLogicalControl.PonRange.Range3;
                break;
            }
            case 1:
            default:
                range = PonLogicalControl.PonRange.Range0;
                break;
        }

        // Wavelength codes 0 to 4 map out of numeric order. Any other code leaves wavelength null,
        // which the enum switches in translateUnit cannot take, since switching on a null enum
        // throws NullPointerException.
        switch (wavelengthInt) {
            case 4: {
                wavelength = NewPonOpenApi.PonWavelength.Wave1577;
                break;
            }
            case 2: {
                wavelength = NewPonOpenApi.PonWavelength.Wave1550;
                break;
            }
            case 1: {
                wavelength = NewPonOpenApi.PonWavelength.Wave1490;
                break;
            }
            case 3: {
                wavelength = NewPonOpenApi.PonWavelength.Wave1270;
                break;
            }
            case 0: {
                wavelength = NewPonOpenApi.PonWavelength.Wave1310;
                break;
            }
            default:
                break;
        }

        adValue = ponAdValue;
    }


}
