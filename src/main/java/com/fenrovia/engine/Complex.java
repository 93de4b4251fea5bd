/*
 * Immutable complex-number arithmetic: every operation reads the two final parts and returns a new
 * Complex. Division is multiplication by the reciprocal, and tan2 chains sin, cos and divide. main
 * prints a sample run on 5+6i and -3+4i.
 */
package com.fenrovia.engine;

/**
 * A minimal immutable complex number.
 */
class Complex
{
    private final double re;
    private final double im;

    Complex(double re, double im)
    {
        this.re = re;
        this.im = im;
    }

    static Complex sum(Complex a, Complex b)
    {
        return new Complex(a.re + b.re, a.im + b.im);
    }

    static void main(String[] args)
    {
        Complex a = new Complex(5.0, 6.0);
        Complex b = new Complex(-3.0, 4.0);
        System.out.println("a            = " + a);
        System.out.println("b            = " + b);
        System.out.println("Re(a)        = " + a.getRe());
        System.out.println("Im(a)        = " + a.getIm());
        System.out.println("b + a        = " + b.add(a));
        System.out.println("a - b        = " + a.subtract(b));
        System.out.println("a * b        = " + a.multiply(b));
        System.out.println("b * a        = " + b.multiply(a));
        System.out.println("a / b        = " + a.divide(b));
        System.out.println("(a / b) * b  = " + a.divide(b).multiply(b));
        System.out.println("conj(a)      = " + a.conjugate());
        System.out.println("|a|          = " + a.magnitude());
        System.out.println("tan(a)       = " + a.tan2());
    }

    double magnitude()
    {
        // Math.hypot gives sqrt(re² + im²) without overflow or underflow in the squares.
        return Math.hypot(re, im);
    }

    Complex scale(double alpha)
    {
        return new Complex(alpha * re, alpha * im);
    }

    Complex add(Complex b)
    {
        double real = re + b.re;
        double imag = im + b.im;
        return new Complex(real, imag);
    }

    double argument()
    {
        // Math.atan2 takes im as y and re as x, giving an angle from -π to π.
        return Math.atan2(im, re);
    }

    Complex subtract(Complex b)
    {
        double real = re - b.re;
        double imag = im - b.im;
        return new Complex(real, imag);
    }

    Complex conjugate()
    {
        return new Complex(re, -im);
    }

    Complex multiply(Complex b)
    {
        // (a+bi)(c+di) = (ac-bd) + (ad+bc)i; for 5+6i times -3+4i this is -15-24 = -39 and 20-18 =
        // 2, so -39 + 2i.
        double real = re * b.re - im * b.im;
        double imag = re * b.im + im * b.re;
        return new Complex(real, imag);
    }

    Complex reciprocal()
    {
        // The conjugate divided by the squared modulus: for 3+4i the scale is 25, giving 0.12 -
        // 0.16i. For 0+0i both parts become NaN.
        double scale = re * re + im * im;
        return new Complex(re / scale, -im / scale);
    }

    Complex divide(Complex b)
    {
        // Inherits reciprocal's behaviour, so a zero divisor gives NaN parts.
        return multiply(b.reciprocal());
    }

    double getRe()
    {
        return re;
    }

    double getIm()
    {
        return im;
    }

    Complex exp()
    {
        // e^re · (cos im + i sin im).
        return new Complex(Math.exp(re) * Math.cos(im), Math.exp(re) * Math.sin(im));
    }

    Complex sin()
    {
        return new Complex(Math.sin(re) * Math.cosh(im), Math.cos(re) * Math.sinh(im));
    }

    Complex cos()
    {
        return new Complex(Math.cos(re) * Math.cosh(im), -Math.sin(re) * Math.sinh(im));
    }

    Complex tan2()
    {
        return sin().divide(cos());
    }

    @Override
    public String toString()
    {
        // (5,0) prints "5.0" and (0,-2) prints "-2.0i". A negative imaginary part is negated
        // before printing, so no "+ -" appears.
        if (im == 0) return re + "";
        if (re == 0) return im + "i";
        if (im <  0) return re + " - " + (-im) + "i";
        return re + " + " + im + "i";
    }
}
