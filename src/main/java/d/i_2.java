/*
 * Holds integer constants and integer arrays and has no methods of its own, so other code only
 * reads its static fields. The scalar fields are compile-time constants, and the arrays are
 * created once when the class is initialized. Values repeat freely across fields, so a value alone
 * does not identify the field it came from.
 */
package d;

public abstract class i_2 {
    /**
     * Each static final int with a literal value is a compile-time constant that the compiler
     * copies into every class that uses it, so a changed value here takes effect elsewhere only
     * after those classes are recompiled.
     */
    public static final int A = 4;
    public static final int A0 = 8;
    /**
     * Many fields share the value 0 (for example A1, D0, L, b and x), so two of them cannot both
     * be case labels in one switch.
     */
    public static final int A1 = 0;
    public static final int B = 5;
    public static final int B1 = 1;
    public static final int C1 = 2;
    public static final int D0 = 0;
    public static final int D1 = 3;
    public static final int E0 = 1;
    public static final int E1 = 4;
    public static final int F1 = 5;
    public static final int G = 1;
    public static final int G0 = 0;
    public static final int G1 = 10;
    public static final int H = 2;
    public static final int H0 = 1;
    public static final int H1 = 11;
    public static final int I = 3;
    public static final int I0 = 2;
    public static final int I1 = 12;
    public static final int J0 = 3;
    public static final int J1 = 13;
    public static final int K0 = 4;
    public static final int K1 = 14;
    public static final int L = 0;
    public static final int L0 = 5;
    public static final int L1 = 15;
    public static final int M = 1;
    public static final int N = 2;
    public static final int N0 = 0;
    public static final int N1 = 0;
    public static final int O = 3;
    public static final int O0 = 1;
    public static final int O1 = 2;
    public static final int P = 4;
    public static final int P0 = 2;
    public static final int P1 = 3;
    public static final int Q = 5;
    public static final int Q0 = 3;
    public static final int Q1 = 4;
    public static final int R = 6;
    public static final int R0 = 4;
    public static final int R1 = 5;
    public static final int S0 = 5;
    public static final int S1 = 6;
    public static final int T = 1;
    public static final int T0 = 6;
    public static final int T1 = 7;
    public static final int U = 2;
    public static final int U0 = 7;
    public static final int U1 = 8;
    public static final int V = 3;
    public static final int V0 = 8;
    public static final int V1 = 9;
    public static final int W = 4;
    public static final int W0 = 9;
    public static final int W1 = 10;
    public static final int X = 5;
    public static final int X0 = 10;
    public static final int X1 = 11;
    public static final int Y = 6;
    public static final int Y0 = 11;
    public static final int Y1 = 12;
    public static final int Z = 7;
    public static final int Z0 = 12;
    public static final int Z1 = 13;
    public static final int a0 = 8;
    public static final int a1 = 13;
    public static final int a2 = 14;
    public static final int b = 0;
    public static final int b0 = 9;
    public static final int b1 = 14;
    public static final int b2 = 15;
    public static final int c = 1;
    public static final int c0 = 10;
    public static final int c1 = 15;
    public static final int c2 = 16;
    public static final int d = 2;
    public static final int d0 = 11;
    public static final int d1 = 16;
    public static final int d2 = 17;
    public static final int e = 3;
    public static final int e0 = 12;
    public static final int e1 = 17;
    public static final int e2 = 18;
    public static final int f = 7;
    public static final int f0 = 13;
    public static final int f1 = 18;
    public static final int f2 = 19;
    public static final int g = 9;
    public static final int g0 = 14;
    public static final int g1 = 19;
    public static final int g2 = 20;
    public static final int h = 10;
    public static final int h0 = 15;
    public static final int h1 = 20;
    public static final int h2 = 21;
    public static final int i = 13;
    public static final int i0 = 18;
    public static final int i1 = 21;
    public static final int i2 = 22;
    public static final int j = 15;
    public static final int j0 = 19;
    public static final int j1 = 22;
    public static final int j2 = 23;
    public static final int k = 17;
    public static final int k2 = 24;
    public static final int l = 20;
    public static final int l0 = 117;
    public static final int l1 = 1;
    public static final int l2 = 25;
    public static final int m = 22;
    public static final int m1 = 5;
    public static final int m2 = 26;
    public static final int n = 25;
    public static final int n0 = 0;
    public static final int n1 = 7;
    public static final int n2 = 27;
    public static final int o = 26;
    public static final int o1 = 8;
    public static final int o2 = 28;
    public static final int p = 27;
    public static final int p2 = 29;
    public static final int q = 28;
    public static final int q1 = 0;
    public static final int r1 = 2;
    public static final int s = 0;
    public static final int s0 = 0;
    public static final int s2 = 0;
    public static final int t0 = 1;
    public static final int t2 = 1;
    public static final int u = 0;
    public static final int u0 = 2;
    public static final int u1 = 0;
    public static final int u2 = 2;
    public static final int v0 = 3;
    public static final int v1 = 1;
    public static final int w0 = 4;
    public static final int w2 = 0;
    public static final int x = 0;
    public static final int x0 = 5;
    public static final int x2 = 1;
    public static final int y = 2;
    public static final int y0 = 6;
    public static final int y2 = 2;
    public static final int z = 3;
    public static final int z0 = 7;

    /**
     * Every non-empty array here lists its values in ascending order. This one has 29 entries and
     * shares several values with w and M1.
     */
    public static final int[] a = {2130903091, 2130903092, 2130903093, 2130903136, 2130903137, 2130903138, 2130903139, 2130903140,
            2130903141, 2130903143, 2130903148, 2130903149, 2130903168, 2130903187, 2130903188, 2130903189,
            2130903190, 2130903191, 2130903198, 2130903201, 2130903221, 2130903230, 2130903242, 2130903245,
            2130903246, 2130903275, 2130903278, 2130903306, 2130903315};
    /**
     * Its single value equals the first element of B0, but the two are separate arrays.
     */
    public static final int[] r = {16842931};
    public static final int[] t = {16843071};
    /**
     * v and E are both empty but are distinct objects, so v == E is false and a loop over either
     * does nothing.
     */
    public static final int[] v = new int[0];
    /**
     * final fixes only the array reference: assigning an element, as in w[0] = 1, changes the
     * value that every reader sees.
     */
    public static final int[] w = {2130903091, 2130903092, 2130903119, 2130903187, 2130903278, 2130903315};
    public static final int[] C = {2130903171, 2130903199};
    public static final int[] D = {16842994, 2130903105, 2130903106, 2130903210, 2130903211, 2130903227, 2130903265, 2130903266};
    public static final int[] E = new int[0];
    public static final int[] F = {16843033, 2130903271, 2130903304, 2130903305};
    public static final int[] J = {16843074, 2130903301, 2130903302, 2130903303};
    public static final int[] K = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * The four values of z1 that are 2130903040 or above also appear here, in the same order.
     */
    public static final int[] S = {16842804, 2130903086, 2130903087, 2130903088, 2130903089, 2130903090, 2130903153, 2130903154,
            2130903155, 2130903156, 2130903158, 2130903159, 2130903160, 2130903161, 2130903169, 2130903172,
            2130903174, 2130903183, 2130903203, 2130903205, 2130903284, 2130903295};
    /**
     * The largest array, with 127 entries; its first two values are the only ones below
     * 2130903040.
     */
    public static final int[] k0 = {16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045,
            2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903054,
            2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062,
            2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070,
            2130903071, 2130903072, 2130903075, 2130903076, 2130903077, 2130903078, 2130903079, 2130903085,
            2130903097, 2130903098, 2130903099, 2130903100, 2130903101, 2130903102, 2130903108, 2130903109,
            2130903115, 2130903116, 2130903123, 2130903124, 2130903125, 2130903126, 2130903127, 2130903128,
            2130903129, 2130903130, 2130903131, 2130903133, 2130903142, 2130903145, 2130903146, 2130903147,
            2130903150, 2130903152, 2130903163, 2130903164, 2130903165, 2130903166, 2130903167, 2130903189,
            2130903197, 2130903206, 2130903207, 2130903208, 2130903209, 2130903212, 2130903213, 2130903214,
            2130903215, 2130903216, 2130903217, 2130903218, 2130903219, 2130903220, 2130903238, 2130903239,
            2130903240, 2130903241, 2130903243, 2130903250, 2130903251, 2130903252, 2130903253, 2130903257,
            2130903258, 2130903259, 2130903260, 2130903268, 2130903269, 2130903282, 2130903285, 2130903286,
            2130903287, 2130903288, 2130903289, 2130903290, 2130903291, 2130903292, 2130903293, 2130903294,
            2130903316, 2130903317, 2130903318, 2130903319, 2130903325, 2130903327, 2130903328, 2130903329,
            2130903330, 2130903331, 2130903332, 2130903333, 2130903334, 2130903335, 2130903336};
    public static final int[] m0 = {2130903080};
    public static final int[] o0 = {16843016, 2130903112, 2130903113, 2130903114};
    public static final int[] p0 = {16843015, 2130903103, 2130903110, 2130903111};
    public static final int[] q0 = {2130903083, 2130903084, 2130903096, 2130903122, 2130903157, 2130903185, 2130903267, 2130903297};
    public static final int[] r0 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903149, 2130903151, 2130903225, 2130903263};
    public static final int[] B0 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] C0 = {16843436, 16843437};
    public static final int[] F0 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Shares 16842766, 16842960, 16843156, 16843230 and 16843231 with F0, and 16842960 also opens
     * v2.
     */
    public static final int[] M0 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130903053, 2130903073, 2130903074, 2130903082, 2130903135,
            2130903192, 2130903193, 2130903232, 2130903262, 2130903320};
    public static final int[] k1 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903244, 2130903273};
    public static final int[] p1 = {16843126, 16843465, 2130903233};
    public static final int[] s1 = {2130903272};
    public static final int[] t1 = {2130903234, 2130903237};
    public static final int[] w1 = {16842970, 16843039, 16843296, 16843364, 2130903118, 2130903134, 2130903144, 2130903186,
            2130903194, 2130903204, 2130903247, 2130903248, 2130903255, 2130903256, 2130903274, 2130903279,
            2130903326};
    /**
     * 16843126 also appears in p1, and 2130903242 also appears in a and M1.
     */
    public static final int[] x1 = {16842930, 16843126, 16843131, 16843362, 2130903242};
    public static final int[] y1 = {16843044, 16843045, 16843074, 2130903264, 2130903270, 2130903280, 2130903281, 2130903283,
            2130903298, 2130903299, 2130903300, 2130903321, 2130903322, 2130903323};
    public static final int[] z1 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130903174, 2130903183, 2130903284, 2130903295};
    /**
     * Thirty entries, ten of which also appear in a.
     */
    public static final int[] M1 = {16842927, 16843072, 2130903104, 2130903120, 2130903121, 2130903136, 2130903137, 2130903138,
            2130903139, 2130903140, 2130903141, 2130903221, 2130903222, 2130903223, 2130903226, 2130903228,
            2130903229, 2130903242, 2130903275, 2130903276, 2130903277, 2130903306, 2130903307, 2130903308,
            2130903309, 2130903310, 2130903311, 2130903312, 2130903313, 2130903314};
    public static final int[] q2 = {16842752, 16842970, 2130903235, 2130903236, 2130903296};
    public static final int[] r2 = {16842964, 2130903094, 2130903095};
    /**
     * Its first two values also appear in other arrays: 16842960 in F0 and M0, and 16842994 in D.
     */
    public static final int[] v2 = {16842960, 16842994, 16842995};
}
